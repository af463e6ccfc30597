package fenvinex;

import context.Context;
import trace.ContextToken;

class ShimContext implements ContextToken {
  private final Context context;

  public ShimContext(Context context) {
    this.context = context;
  }

  @Override
  public ContextToken attach() {
    return new ShimContext(context.attach());
  }

  @Override
  public void detach(ContextToken token) {
    // The token must be a ShimContext, such as one returned by attach; other types throw
    // ClassCastException.
    ShimContext shim = (ShimContext) token;
    context.detach(shim.context);
  }

  Context getContext(){
    return context;  
  }
}
