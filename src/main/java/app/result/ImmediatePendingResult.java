/*
 * Wraps a Result so that this pending result keeps handing back that same object: the stored
 * result is returned even when the base class asks for a failure result, whatever the status.
 */
package app.result;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

final class ImmediatePendingResult extends BasePendingResult {
    private final Result result;

    public ImmediatePendingResult(GoogleApiClient apiClient, Result result) {
        super(apiClient);
        this.result = result;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        return this.result;
    }
}
