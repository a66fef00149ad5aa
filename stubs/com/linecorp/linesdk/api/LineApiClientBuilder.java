/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.api.LineApiClientBuilder (the LINE SDK cannot be had here).
 */
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {

    private final String channelId;

    /**
     * Context ignored here, unlike the LINE SDK.
     */
    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}
