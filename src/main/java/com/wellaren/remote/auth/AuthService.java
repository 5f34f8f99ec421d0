/*
 * Posts a LoginRequest's fields to the service's base URL plus "login" through JsonHttp and
 * returns the status and session from the reply. appId goes through String.valueOf, so a null
 * appId is sent as the text "null". The other null fields are left out of the form. The status is
 * returned as it is and not checked here.
 */
package com.wellaren.remote.auth;

import com.wellaren.data.auth.LoginRequest;
import com.wellaren.data.auth.LoginResponse;
import com.wellaren.remote.JsonHttp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/** The app's auth service: exchanges a provider's token for a session. */
public final class AuthService {

    /**
     * The base URL, with "login" added directly after it.
     */
    private final String url;

    public AuthService(String url) {
        this.url = url;
    }

    public LoginResponse login(LoginRequest request) throws IOException, JSONException {
        JSONObject reply = JsonHttp.post(this.url + "login", "appId", String.valueOf(request.appId), "provider", request.provider,
                "token", request.token, "name", request.name, "email", request.email, "clientId", request.clientId);
        LoginResponse response = new LoginResponse();
        response.status = reply.optString("status", null);
        response.session = reply.optString("session", null);
        return response;
    }
}
