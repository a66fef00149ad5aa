/*
 * Lazily created singleton with no fields: the first getInstance call builds the instance, and
 * every later call returns it.
 */
package com.obvanix.sdk.mbi.entity;

/**
 * 角色实体
 *
 */
public class MBIRole {

    private static MBIRole instance;

    private MBIRole() {

    }

    public static MBIRole getInstance() {
        if (instance == null) {
            instance = new MBIRole();
        }
        return instance;
    }

}
