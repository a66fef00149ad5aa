/*
 * Contract for turning a request's numeric error code into a user-facing message and a log line.
 */
package com.obvanix.sdk.channel.platform.network.core.network.Interface;

/**
 * 错误码转换为提示信息和日志
 */
public interface ErrorParsable {

    String errorMessageParser(Object particular, String description, int errorCode);

    String errorLogParser(Object particular, String description, int errorCode);
}
