package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Shows a member's profile; its contents are not part of this code. */
public final class ForumProfileActivity extends AppCompatActivity {
}
