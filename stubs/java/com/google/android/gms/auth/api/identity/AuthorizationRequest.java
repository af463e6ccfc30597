// Stand-in for the sign-in service's authorization request: the account asked for. The stand-in
// grants every scope, so the requested scopes are accepted and not kept.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public class AuthorizationRequest {
    private final Account account;

    private AuthorizationRequest(Account account) {
        this.account = account;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Account getAccount() {
        return account;
    }

    public static final class Builder {
        private Account account;

        public Builder setRequestedScopes(List<Scope> requestedScopes) {
            return this;
        }

        public Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(account);
        }
    }
}
