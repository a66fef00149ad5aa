/*
 * Lazily created singleton with no fields: the first getInstance call builds the instance, and
 * later calls return it.
 */
package com.obvanix.sdk.mbi.entity;

/**
 * 充值实体
 *
 */
public class MBICharge {

    private static MBICharge instance;

    private MBICharge() {

    }

    public static MBICharge getInstance() {
        if (instance == null) {
            instance = new MBICharge();
        }
        return instance;
    }

}
