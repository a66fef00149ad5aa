/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig (cannot be had here): the app's
 * consumer key and secret, and the request code of the authorization screen (140, as Twitter Kit's).
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Unlike Twitter Kit, which throws on a null key or secret, this stub accepts either.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
