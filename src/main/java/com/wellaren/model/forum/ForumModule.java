package com.wellaren.model.forum;

/**
 * One forum of the app: where its server is, the config that the server gives, the signed-in user
 * and the open session.
 */
public final class ForumModule {

    public long id;
    public String url;
    public boolean peopleHidden;
    public Config config;
    public User user;
    public String session;

    public boolean isSignedIn() {
        return this.user != null;
    }

    public boolean isGuestSearchEnabled() {
        return this.config != null && "1".equals(this.config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return this.config != null && "1".equals(this.config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return this.config != null && "1".equals(this.config.conversationEnabled);
    }

    public boolean isPeopleHidden() {
        return this.peopleHidden;
    }

    /** The forum's switches, each "1" when on. */
    public static final class Config {
        public String signUpEnabled;
        public String peopleEnabled;
        public String guestSearchEnabled;
        public String messageEnabled;
        public String conversationEnabled;
    }

    public static final class User {
        public String userName;
        public String userId;
        public String avatarUrl;
    }
}
