/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiResponseCode (the LINE SDK cannot be had here).
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
