/*
 * Paired request and response codes, where each response equals its request: 1 for splash and 2
 * for first screen.
 */
package com.obvanix.sdk.channel.platform.bean;

public class PlatformActivityCode {
    public static final int SPLASH_REQUEST = 1;
    public static final int SPLASH_RESPONSE = 1;
    public static final int FIRSTSCREEN_REQUEST = 2;
    public static final int FIRSTSCREEN_RESPONSE = 2;
}
