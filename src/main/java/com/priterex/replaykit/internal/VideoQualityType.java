/*
 * Lists the output resolutions a recording can be asked to use.
 */
package com.priterex.replaykit.internal;

public enum VideoQualityType {
    QUALITY_MATCH_SCREEN_SIZE,
    QUALITY_1080P,
    QUALITY_720P,
    QUALITY_480P,
}
