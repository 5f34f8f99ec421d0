/* Stand-in for Google Play services (a sign-in service, not rebuilt here): the Plus entry points. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {

        Account() {
        }

        /** The name of the connected account, or null when the client is not connected. */
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? client.getAccount().name : null;
        }
    }
}
