package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Shows the forum module's settings; its contents are not part of this code. */
public final class ForumSettingsActivity extends AppCompatActivity {
}
