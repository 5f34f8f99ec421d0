/*
 * What AuthService.login reads back, each field null when absent.
 */
package com.wellaren.data.auth;

public final class LoginResponse {

    public String status;
    public String session;
}
