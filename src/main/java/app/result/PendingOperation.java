/*
 * Base for pending operations that share one process-wide set of pending results, held through a
 * WeakHashMap so an entry drops out once nothing else references it. Subclasses must supply
 * callback attachment and a Looper; listener registration and cancel throw
 * UnsupportedOperationException unless overridden. The two nested interfaces only rename the
 * connection listener types and add no members.
 */
package app.result;

import android.os.Looper;

import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class PendingOperation {
    private static final Set pendingResults = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Hands out the shared set itself rather than a copy; the lock covers only the return, not
     * what the caller does with the set afterwards.
     */
    public static Set getPendingResults() {
        synchronized (pendingResults) {
            return pendingResults;
        }
    }

    public boolean addListener(SignInConnectionListener listener) {
        throw new UnsupportedOperationException();
    }

    public void cancel() {
        throw new UnsupportedOperationException();
    }

    public abstract BaseImplementation.ApiMethodImpl attachCallback(BaseImplementation.ApiMethodImpl callback);

    public abstract Looper getLooper();

    public interface ResultCallback extends ConnectionCallbacks {
    }

    public interface StatusCallback extends OnConnectionFailedListener {
    }
}
