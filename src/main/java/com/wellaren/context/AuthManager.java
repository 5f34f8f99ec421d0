package com.wellaren.context;

import com.wellaren.remote.auth.AuthService;

/** The app's own sign-in: its auth service and the session that it gave. */
public final class AuthManager {

    public final AuthService service;
    public String session;

    public AuthManager(AuthService service) {
        this.service = service;
    }
}
