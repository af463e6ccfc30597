// Stand-in for the sign-in service's Identity entry point (the real one needs Google Play services
// on the device). It hands out the local AuthorizationClient stand-in.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {}

    public static AuthorizationClient getAuthorizationClient(Context context) {
        return new AuthorizationClient();
    }
}
