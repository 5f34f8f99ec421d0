package com.wellaren.activity.auth;

/** The host of the sign-in screens, told when a screen starts loading. */
public interface AuthOnLoadingListener {

    void onLoadingStart();
}
