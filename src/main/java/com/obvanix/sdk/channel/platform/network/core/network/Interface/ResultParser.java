/*
 * Contract for turning a request's raw response text into the object passed on as its result.
 */
package com.obvanix.sdk.channel.platform.network.core.network.Interface;

/**
 * 在工作线程解析返回结果，返回null表示解析失败
 */
public interface ResultParser {

    Object parserResultInWorkThread(Object particular, String description, String result);
}
