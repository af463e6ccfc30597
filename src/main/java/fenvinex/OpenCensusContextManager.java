/*
 * Implements the OpenCensus ContextManager on top of grpc Context. Each incoming handle is
 * unwrapped from a ShimContext, the span is read or set through ContextSpans, and each result is
 * wrapped in a new ShimContext.
 */
package fenvinex;

import io.grpc.Context;
import io.opencensus.trace.ContextHandle;
import io.opencensus.trace.Span;

public class OpenCensusContextManager implements io.opencensus.trace.ContextManager{

  protected OpenCensusContextManager() {}

  /**
   * Every token passed in must be a ShimContext; other ContextHandle types throw
   * ClassCastException.
   */
  private static Context contextOf(ContextHandle contextToken) {
    ShimContext shimContext = (ShimContext) contextToken;
    return shimContext.getContext();
  }

  private static ContextHandle tokenOf(Context context) {
    return new ShimContext(context);
  }

  @Override
  public Span getValue(ContextHandle contextToken) {
    return ContextSpans.spanFrom(contextOf(contextToken));
  }

  @Override
  public ContextHandle withValue(ContextHandle contextToken, Span span) {
    // The incoming handle is left unchanged; the returned handle holds a child context that
    // carries the span.
    return tokenOf(ContextSpans.withSpan(contextOf(contextToken), span));
  }

  @Override
  public ContextHandle currentContext() {
    return tokenOf(Context.current());
  }
}
