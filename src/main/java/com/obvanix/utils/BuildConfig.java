package com.obvanix.utils;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.obvanix.utils";
    public static final String BUILD_TYPE = "debug";
}
