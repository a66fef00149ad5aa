/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore (cannot be had here): holds the sessions.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        Twitter.getAuthConfig();
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
