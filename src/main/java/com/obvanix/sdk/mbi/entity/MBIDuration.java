/*
 * Singleton with no fields, created lazily: getInstance builds it on the first call and returns
 * that same object afterwards.
 */
package com.obvanix.sdk.mbi.entity;

/**
 * 时长实体
 *
 */
public class MBIDuration {

    private static MBIDuration instance;

    private MBIDuration() {

    }

    public static MBIDuration getInstance() {
        if (instance == null) {
            instance = new MBIDuration();
        }
        return instance;
    }

}
