package fenvinex;

import internal.ServiceProviders;
import trace.ContextBackend;
import trace.ContextToken;
import trace.Span;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ContextManager {

  private static final Logger logger = Logger.getLogger(ContextManager.class.getName());

  /**
   * The backend is chosen once, during class initialization, and is shared by every static method
   * here.
   */
  private static final ContextBackend backend = loadBackend(ContextBackend.class.getClassLoader());


  public static ContextToken current() {
    return backend.current();
  }

  public static Span spanOf(ContextToken token) {
    return backend.spanOf(token);
  }

  private static ContextBackend loadBackend(ClassLoader classLoader){
    try {
      Class<?> actualBackendClass =
          Class.forName("io.opentelemetry.fenvinex.OpenTelemetryContextManager", true, classLoader);
      return (ContextBackend) ServiceProviders.createInstance(actualBackendClass, ContextBackend.class);
    } catch (ClassNotFoundException e) {
      // Only a missing class falls back to OpenCensusContextManager; any other failure in loading
      // or creating the backend propagates out of class initialization.
      logger.log(Level.FINE, "Couldn't load full implementation for OpenTelemetry context manager, now loading original implementation.", e);
      return new OpenCensusContextManager();
    }
  }

  public static ContextToken withSpan(ContextToken token, Span span) {
    return backend.withSpan(token, span);
  }
}
