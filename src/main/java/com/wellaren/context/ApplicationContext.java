package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.remote.auth.AuthService;

/** The app: its config, settings, forum client and sign-in, shared by every screen. */
public final class ApplicationContext extends Application {

    public ConfigManager configManager;
    public Preferences preferences;
    public ForumManager forumManager;
    public AuthManager authManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        this.configManager = new ConfigManager(this);
        this.preferences = new Preferences(this);
        this.forumManager = new ForumManager(this.configManager.config);
        this.authManager = new AuthManager(new AuthService(this.configManager.config.AuthServiceUrl));
    }

    /** Screens start activities through this context, which has no task of its own. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
