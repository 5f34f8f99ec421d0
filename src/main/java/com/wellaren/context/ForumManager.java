/*
 * A client for the single forum module that the config describes. Each call looks the module up by
 * id and posts to module.url plus an endpoint name through JsonHttp, then writes the result back
 * into that shared module. openSession stores a guest session. signIn sends that session with the
 * held credentials and replaces it with the signed-in one, while statistics and signOut send
 * whatever session is current. loadConfig and openSession throw an IOException carrying the
 * server's message when the reply lacks success. signIn and signOut return false instead, and
 * getStatistics reports through ApiResult.
 */
package com.wellaren.context;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.remote.JsonHttp;
import com.wellaren.remote.forum.ApiResult;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's forum client: talks to the server of the forum module that the config names, and holds
 * the credentials that it signs in with.
 */
public final class ForumManager {

    /**
     * Set through setCredentials. hasCredentials needs both fields non-null, and empty strings
     * count as given.
     */
    public String userName;
    public String password;
    /**
     * The only module. getForumModule hands out this same instance, so every caller sees the
     * session, user and config written here.
     */
    private final ForumModule module = new ForumModule();

    public ForumManager(ConfigManager.Config config) {
        this.module.id = config.ForumModuleId;
        this.module.url = config.ForumUrl;
        this.module.peopleHidden = config.ForumPeopleHidden;
    }

    /** The module with this id, or null when the config names another. */
    public ForumModule getForumModule(long moduleId) {
        // For example, with a configured id of 1, getForumModule(1) returns the module and
        // getForumModule(0) returns null.
        return this.module.id == moduleId ? this.module : null;
    }

    public boolean hasCredentials() {
        return this.userName != null && this.password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumModule module = getForumModule(moduleId);
        // succeeded throws before any field is read, so a refused request leaves the old config in
        // place.
        JSONObject reply = succeeded(JsonHttp.post(module.url + "config"));
        ForumModule.Config config = new ForumModule.Config();
        // optString also turns a number into text, so a 1 becomes "1". A missing switch stays
        // null, which ForumModule treats as off.
        config.signUpEnabled = reply.optString("signUpEnabled", null);
        config.peopleEnabled = reply.optString("peopleEnabled", null);
        config.guestSearchEnabled = reply.optString("guestSearchEnabled", null);
        config.messageEnabled = reply.optString("messageEnabled", null);
        config.conversationEnabled = reply.optString("conversationEnabled", null);
        module.config = config;
    }

    /** Opens a guest session. */
    public void openSession(long moduleId) throws IOException, JSONException {
        ForumModule module = getForumModule(moduleId);
        // If a successful reply has no session, getString throws and the old session stays.
        module.session = succeeded(JsonHttp.post(module.url + "session")).getString("session");
    }

    /**
     * Signs in with the credentials held here; without them, or when the server refuses them, the
     * module stays signed out and false is returned.
     */
    public boolean signIn(long moduleId) throws IOException, JSONException {
        ForumModule module = getForumModule(moduleId);
        // Without both credentials, no request is sent.
        if (!hasCredentials()) {
            return false;
        }
        // JsonHttp leaves out null values, so the session field is omitted when no session is
        // open.
        JSONObject reply = JsonHttp.post(module.url + "signin", "session", module.session, "userName", this.userName, "password", this.password);
        // A missing or false success flag means refusal, and the module's session and user are
        // left unchanged.
        if (!reply.optBoolean("success")) {
            return false;
        }
        ForumModule.User user = new ForumModule.User();
        // All user fields are read before the module is changed, so a reply that lacks one throws
        // with the module untouched.
        user.userName = reply.getString("userName");
        user.userId = reply.getString("userId");
        user.avatarUrl = reply.optString("avatarUrl", null);
        module.session = reply.getString("session");
        module.user = user;
        return true;
    }

    /** Ends the module's session on the server; true when the server ended it. */
    public boolean signOut(long moduleId) {
        ForumModule module = getForumModule(moduleId);
        // Any failure, including network errors, is logged and reported as false.
        try {
            if (JsonHttp.post(module.url + "signout", "session", module.session).optBoolean("success")) {
                // The session and user are cleared only when the server confirms the sign-out.
                module.session = null;
                module.user = null;
                return true;
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return false;
    }

    public ApiResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        ForumModule module = getForumModule(moduleId);
        JSONObject reply = JsonHttp.post(module.url + "statistics", "session", module.session);
        ApiResult<ForumStatistics> result = new ApiResult<ForumStatistics>();
        result.success = reply.optBoolean("success");
        // The message is kept whether the request succeeded or not.
        result.message = reply.optString("message", null);
        if (result.success) {
            // data is filled only on success and stays null otherwise.
            result.data = new ForumStatistics();
            result.data.totalThreads = count(reply, "totalThreads");
            result.data.totalPosts = count(reply, "totalPosts");
            result.data.totalMembers = count(reply, "totalMembers");
            result.data.activeMembers = count(reply, "activeMembers");
            result.data.totalOnline = count(reply, "totalOnline");
            result.data.guestOnline = count(reply, "guestOnline");
        }
        return result;
    }

    private static Long count(JSONObject reply, String name) throws JSONException {
        // isNull is true both for an absent key and for a JSON null, so each gives null rather
        // than 0. For example, {"totalPosts":null} gives null, and {"totalPosts":12} gives 12.
        return reply.isNull(name) ? null : reply.getLong(name);
    }

    /** The reply when it tells of success; otherwise an IOException with the server's message. */
    private static JSONObject succeeded(JSONObject reply) throws IOException {
        if (!reply.optBoolean("success")) {
            // When the server gives no message, this fixed text is used instead.
            throw new IOException(reply.optString("message", "The forum refused the request"));
        }
        return reply;
    }
}
