/*
 * Exposes one shared NetworkCenter, captured at class initialization, through a static getter.
 */
package com.obvanix.sdk.channel.platform.network.core;

import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;

public class MultiInstance {

    /**
     * Read once when this class loads; the getter returns this stored reference.
     */
    private static NetworkCenter networkCenter = NetworkCenter.getInstance();

    public static NetworkCenter getNetworkCenter() {
        return networkCenter;
    }
}
