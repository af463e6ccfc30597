package app.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import support.StatusPendingResult;
import util.Checks;

public abstract class PendingResultFactory {
    public static DeferredResult immediateResult(ApiResult result, PendingOperation pendingOperation) {
        Checks.checkNotNull(result, "Result must not be null");
        Checks.checkArgument(!result.getStatus().h(), "Status code must not be SUCCESS");
        BasePendingResult pendingResultImpl = new ImmediatePendingResult(pendingOperation, result);
        pendingResultImpl.f(result);
        return pendingResultImpl;
    }

    public static DeferredResult immediateStatusResult(Status status, PendingOperation pendingOperation) {
        Checks.checkNotNull(status, "Result must not be null");
        BasePendingResult pendingResultImpl = new StatusPendingResult(pendingOperation);
        pendingResultImpl.f(status);
        return pendingResultImpl;
    }
}
