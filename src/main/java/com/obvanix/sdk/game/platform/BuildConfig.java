package com.obvanix.sdk.game.platform;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.obvanix.sdk.game.platform";
    public static final String BUILD_TYPE = "debug";
}
