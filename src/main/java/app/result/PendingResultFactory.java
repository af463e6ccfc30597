/*
 * Builds pending results that are already complete when returned. immediateResult takes a
 * non-success Result, wraps it in ImmediatePendingResult so failure paths hand back the same
 * object, and sets it at once; a null result or a successful status fails the precondition checks.
 * immediateStatusResult takes any non-null Status, success included, and sets it on a
 * StatusPendingResult.
 */
package app.result;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.StatusPendingResult;
import com.google.android.gms.common.internal.Preconditions;

public abstract class PendingResultFactory {
    public static PendingResult immediateResult(Result result, GoogleApiClient apiClient) {
        Preconditions.checkNotNull(result, "Result must not be null");
        Preconditions.checkArgument(!result.getStatus().isSuccess(), "Status code must not be SUCCESS");
        BasePendingResult pendingResultImpl = new ImmediatePendingResult(apiClient, result);
        pendingResultImpl.setResult(result);
        return pendingResultImpl;
    }

    public static PendingResult immediateStatusResult(Status status, GoogleApiClient apiClient) {
        Preconditions.checkNotNull(status, "Result must not be null");
        BasePendingResult pendingResultImpl = new StatusPendingResult(apiClient);
        pendingResultImpl.setResult(status);
        return pendingResultImpl;
    }
}
