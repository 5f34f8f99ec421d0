/*
 * Reads the sign-in screens' options from a bundle into nullable fields, so an option left out
 * stays null instead of taking a default. Flags and numbers are read with get and a cast, and
 * texts with getString. emailAsUsername is private and is read through isEmailAsUsername, which
 * turns null into false. The two setters box a primitive, so after either call that option is
 * never null.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The options of the sign-in screens. AuthActivity's intent extras carry them, each under its
 * field's name ("googleLoginEnabled", "googleLoginButtonText", ...); an option that is not given
 * stays null.
 */
public final class AuthConfig {

    public Integer appLogo;
    public Boolean loginEnabled;
    public String loginButtonText;
    public String signupButtonText;
    public String loginHelpText;
    public Boolean facebookLoginEnabled;
    public String facebookLoginButtonText;
    public Boolean twitterLoginEnabled;
    public String twitterLoginButtonText;
    public Boolean googleLoginEnabled;
    public String googleLoginButtonText;
    public Integer minPasswordLength;
    public String signupSubmitButtonText;
    private Boolean emailAsUsername;

    /**
     * With a null bundle every option stays null.
     */
    public static AuthConfig fromBundle(Bundle bundle, Context context) {
        AuthConfig config = new AuthConfig();
        if (bundle != null) {
            // A cast of get rather than getInt keeps a missing key as null instead of 0. A value
            // stored under another type, such as a Long or the string "5", throws
            // ClassCastException.
            config.appLogo = (Integer) bundle.get("appLogo");
            config.loginEnabled = (Boolean) bundle.get("loginEnabled");
            config.loginButtonText = bundle.getString("loginButtonText");
            config.signupButtonText = bundle.getString("signupButtonText");
            config.loginHelpText = bundle.getString("loginHelpText");
            config.facebookLoginEnabled = (Boolean) bundle.get("facebookLoginEnabled");
            config.facebookLoginButtonText = bundle.getString("facebookLoginButtonText");
            config.twitterLoginEnabled = (Boolean) bundle.get("twitterLoginEnabled");
            config.twitterLoginButtonText = bundle.getString("twitterLoginButtonText");
            config.googleLoginEnabled = (Boolean) bundle.get("googleLoginEnabled");
            config.googleLoginButtonText = bundle.getString("googleLoginButtonText");
            config.minPasswordLength = (Integer) bundle.get("minPasswordLength");
            config.signupSubmitButtonText = bundle.getString("signupSubmitButtonText");
            config.emailAsUsername = (Boolean) bundle.get("emailAsUsername");
        }
        return config;
    }

    public boolean isEmailAsUsername() {
        // Unset counts as false. For example, null gives false, and Boolean.TRUE gives true.
        return this.emailAsUsername != null && this.emailAsUsername.booleanValue();
    }

    public void setEmailAsUsername(boolean emailAsUsername) {
        this.emailAsUsername = emailAsUsername;
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }
}
