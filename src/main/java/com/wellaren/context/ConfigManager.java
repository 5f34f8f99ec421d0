/*
 * Reads assets/config.json once, in the constructor, into the public fields of Config. A missing
 * file, bad JSON, or any key that is absent or has the wrong type makes the constructor throw
 * IllegalStateException. The app therefore stops at start and never runs with half a config.
 */
package com.wellaren.context;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** The app's config, read from assets/config.json. */
public final class ConfigManager {

    public final Config config = new Config();

    public ConfigManager(Context context) {
        try {
            InputStream in = context.getAssets().open("config.json");
            // The "\\A" delimiter makes Scanner return the whole stream as a single token.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            this.config.PrimaryBgColor = json.getString("PrimaryBgColor");
            this.config.ActionBarBgColor = json.getString("ActionBarBgColor");
            this.config.AuthServiceUrl = json.getString("AuthServiceUrl");
            this.config.ForumModuleId = json.getLong("ForumModuleId");
            this.config.ForumUrl = json.getString("ForumUrl");
            this.config.ForumPeopleHidden = json.getBoolean("ForumPeopleHidden");
        } catch (IOException | JSONException ex) {
            // The checked failures are wrapped so the constructor declares none.
            throw new IllegalStateException("assets/config.json", ex);
        }
    }

    /**
     * The field names match the JSON keys that are read above.
     */
    public static final class Config {
        /** "DARK" for the dark layouts, anything else for the light ones. */
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        public String AuthServiceUrl;
        public long ForumModuleId;
        /**
         * ForumManager adds endpoint names such as "config" straight after this value, so the
         * value must end with a slash.
         */
        public String ForumUrl;
        public boolean ForumPeopleHidden;
    }
}
