package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Shows the results of a forum search; its contents are not part of this code. */
public final class ForumSearchActivity extends AppCompatActivity {
}
