/*
 * Stand-in for the Facebook Android SDK's com.facebook.FacebookException (the SDK cannot be had here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
