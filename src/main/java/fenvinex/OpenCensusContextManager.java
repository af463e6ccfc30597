package fenvinex;

import context.Context;
import trace.ContextBackend;
import trace.ContextToken;
import trace.Span;

public class OpenCensusContextManager implements ContextBackend{

  protected OpenCensusContextManager() {}

  /**
   * Every token passed in must be a ShimContext; other ContextToken types throw
   * ClassCastException.
   */
  private static Context contextOf(ContextToken contextToken) {
    ShimContext shimContext = (ShimContext) contextToken;
    return shimContext.getContext();
  }

  /**
   * Each call wraps a new ShimContext, so tokens are not reused between calls.
   */
  private static ContextToken tokenOf(Context context) {
    return new ShimContext(context);
  }

  @Override
  public Span spanOf(ContextToken contextToken) {
    return ContextSpans.spanFrom(contextOf(contextToken));
  }

  @Override
  public ContextToken withSpan(ContextToken contextToken, Span span) {
    return tokenOf(ContextSpans.withSpan(contextOf(contextToken), span));
  }

  @Override
  public ContextToken current() {
    return tokenOf(Context.current());
  }
}
