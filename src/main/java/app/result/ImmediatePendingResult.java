package app.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

final class ImmediatePendingResult extends BasePendingResult {
    private final ApiResult result;

    public ImmediatePendingResult(PendingOperation pendingOperation, ApiResult result) {
        super(pendingOperation);
        this.result = result;
    }

    @Override
    protected final ApiResult c(Status status) {
        return this.result;
    }
}
