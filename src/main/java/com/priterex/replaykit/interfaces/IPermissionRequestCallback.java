/*
 * Receives the outcome of a runtime permission request: grant or deny.
 */
package com.priterex.replaykit.interfaces;

public interface IPermissionRequestCallback {
    void onPermissionGrant();
    void onPermissionDeny();
}
