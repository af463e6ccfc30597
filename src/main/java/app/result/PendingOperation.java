package app.result;

import android.os.Looper;

import com.google.android.gms.common.api.internal.b_2;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import support.OperationListener;
import support.ResultListener;
import support.StatusListener;

public abstract class PendingOperation {
    private static final Set pendingResults = Collections.newSetFromMap(new WeakHashMap<>());

    public static Set getPendingResults() {
        Set set;
        Set lock = pendingResults;
        synchronized (lock) {
            set = pendingResults;
        }
        return set;
    }

    public boolean addListener(OperationListener listener) {
        throw new UnsupportedOperationException();
    }

    public void cancel() {
        throw new UnsupportedOperationException();
    }

    public abstract b_2 attachCallback(b_2 callback);

    public abstract Looper getLooper();

    public interface ResultCallback extends ResultListener {
    }

    public interface StatusCallback extends StatusListener {
    }
}
