package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Signs a new member up to the forum; its contents are not part of this code. */
public final class ForumSignUpActivity extends AppCompatActivity {
}
