/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt here): the exception that
 * GoogleAuthUtil.getToken throws.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
