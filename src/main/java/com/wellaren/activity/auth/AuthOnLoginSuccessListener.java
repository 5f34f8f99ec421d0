package com.wellaren.activity.auth;

/** Marks the host that the sign-in screens report a successful sign-in to. */
public interface AuthOnLoginSuccessListener {
}
