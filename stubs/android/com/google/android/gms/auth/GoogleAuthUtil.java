/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): hands out a token for
 * an account of the device, and fails for an account that the device does not have.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(account.type)).contains(account)) {
            throw new GoogleAuthException("Unknown account: " + account.name);
        }
        return scope + ":" + account.name + ":" + UUID.randomUUID();
    }
}
