/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.api.LineApiClient (the LINE SDK cannot be had here).
 * logout() ends the channel's session; the stand-in keeps no session on the device, so it has nothing to revoke.
 */
package com.linecorp.linesdk.api;

public class LineApiClient {

    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public void logout() {
    }
}
