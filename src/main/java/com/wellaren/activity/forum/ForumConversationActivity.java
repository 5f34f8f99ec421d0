package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** Lists the forum's conversations; its contents are not part of this code. */
public final class ForumConversationActivity extends AppCompatActivity {
}
