/*
 * Wraps a grpc Context as an OpenCensus ContextHandle for OpenCensusContextManager.
 */
package fenvinex;

import io.grpc.Context;
import io.opencensus.trace.ContextHandle;

class ShimContext implements ContextHandle {
  private final Context context;

  public ShimContext(Context context) {
    this.context = context;
  }

  @Override
  public ContextHandle attach() {
    // The returned handle holds the previously current context, which detach expects to be given
    // back.
    return new ShimContext(context.attach());
  }

  @Override
  public void detach(ContextHandle token) {
    ShimContext shim = (ShimContext) token;
    context.detach(shim.context);
  }

  Context getContext(){
    return context;  
  }
}
