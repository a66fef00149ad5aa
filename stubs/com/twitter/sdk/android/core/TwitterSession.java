/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession (cannot be had here): a signed-in user.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final TwitterAuthToken authToken;
    /**
     * The user id is a String in this stub, where Twitter Kit's TwitterSession holds a long.
     */
    private final String userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, String userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
