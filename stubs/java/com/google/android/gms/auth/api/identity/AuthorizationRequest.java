// Stand-in for the sign-in service's authorization request: the account and scopes asked for.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public class AuthorizationRequest {
    private final List<Scope> requestedScopes;
    private final Account account;

    private AuthorizationRequest(List<Scope> requestedScopes, Account account) {
        this.requestedScopes = requestedScopes;
        this.account = account;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Account getAccount() {
        return account;
    }

    public static final class Builder {
        private List<Scope> requestedScopes;
        private Account account;

        public Builder setRequestedScopes(List<Scope> requestedScopes) {
            this.requestedScopes = requestedScopes;
            return this;
        }

        public Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(requestedScopes, account);
        }
    }
}
