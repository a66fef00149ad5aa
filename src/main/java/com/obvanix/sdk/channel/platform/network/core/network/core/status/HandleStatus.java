/*
 * Holds the tag object of one kind of request, set once at construction.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * 请求状态，每种请求描述一个
 */
public class HandleStatus {

    private final Object particular;

    public HandleStatus(Object particular) {
        this.particular = particular;
    }
}
