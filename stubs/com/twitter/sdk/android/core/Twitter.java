/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter (cannot be had here): keeps the configuration.
 */
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig config;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    public static synchronized TwitterAuthConfig getAuthConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config.authConfig;
    }
}
