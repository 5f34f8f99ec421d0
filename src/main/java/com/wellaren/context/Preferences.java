/*
 * Wraps the app's private SharedPreferences file named "preferences". Forum credentials are kept
 * per module under the module's id. For example, module 1 uses "forum_user_name_1" and
 * "forum_password_1". Each getter returns null when nothing has been stored.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/** The settings that the app keeps, each forum module's credentials among them. */
public final class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        this.preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public String getForumUserName(ForumModule module) {
        return this.preferences.getString("forum_user_name_" + module.id, null);
    }

    public void setForumUserName(ForumModule module, String userName) {
        // apply writes to disk in the background, but a later get on this instance already sees
        // the new value.
        this.preferences.edit().putString("forum_user_name_" + module.id, userName).apply();
    }

    public String getForumPassword(ForumModule module) {
        return this.preferences.getString("forum_password_" + module.id, null);
    }

    public void setForumPassword(ForumModule module, String password) {
        this.preferences.edit().putString("forum_password_" + module.id, password).apply();
    }
}
