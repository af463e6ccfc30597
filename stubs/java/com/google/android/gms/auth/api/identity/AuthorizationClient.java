// Stand-in for the sign-in service's authorization client: every request for an account is
// granted at once with a fresh access token and no consent screen (no resolution).
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class AuthorizationClient {

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        if (request.getAccount() == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        return Tasks.forResult(new AuthorizationResult(UUID.randomUUID().toString()));
    }

    /** No consent screen is ever started here, so there is no result to read from an intent. */
    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws ApiException {
        throw new ApiException(Status.RESULT_CANCELED);
    }
}
