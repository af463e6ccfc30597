/*
 * Gives static access to one context backend that reads and sets trace spans on context handles.
 * The backend is picked once, during class initialization: a named implementation class is loaded
 * reflectively and built through Provider.createInstance, and if that class is missing the
 * grpc-based OpenCensusContextManager is used instead. Every public method forwards to that one
 * shared backend.
 */
package fenvinex;

import io.opencensus.internal.Provider;
import io.opencensus.trace.ContextHandle;
import io.opencensus.trace.Span;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ContextManager {

  /**
   * Declared before backend because static fields initialize in textual order, and loadBackend may
   * log while backend is still being set.
   */
  private static final Logger logger = Logger.getLogger(ContextManager.class.getName());

  private static final io.opencensus.trace.ContextManager backend = loadBackend(io.opencensus.trace.ContextManager.class.getClassLoader());


  public static ContextHandle current() {
    return backend.currentContext();
  }

  public static Span spanOf(ContextHandle token) {
    return backend.getValue(token);
  }

  private static io.opencensus.trace.ContextManager loadBackend(ClassLoader classLoader){
    try {
      Class<?> actualBackendClass =
          Class.forName("io.opentelemetry.opencensusshim.OpenTelemetryContextManager", true, classLoader);
      return Provider.createInstance(actualBackendClass, io.opencensus.trace.ContextManager.class);
    } catch (ClassNotFoundException e) {
      logger.log(Level.FINE, "Couldn't load full implementation for OpenTelemetry context manager, now loading original implementation.", e);
      return new OpenCensusContextManager();
    }
  }

  public static ContextHandle withSpan(ContextHandle token, Span span) {
    return backend.withValue(token, span);
  }
}
