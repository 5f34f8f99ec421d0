/*
 * The fields that AuthService.login posts to the login endpoint.
 */
package com.wellaren.data.auth;

import java.util.UUID;

public final class LoginRequest {

    public UUID appId;
    public String provider;
    public String token;
    public String name;
    public String email;
    public String clientId;
}
