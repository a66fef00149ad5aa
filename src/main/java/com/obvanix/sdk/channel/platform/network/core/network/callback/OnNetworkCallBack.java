/*
 * Callback contract for one network request: a parsed result of type R, or an error payload of
 * type E with a HandleError, plus a finish notice, each with the caller's params array and status.
 */
package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * 网络请求回调
 *
 * @param <R> 解析后的结果类型
 * @param <E> 错误结果类型
 */
public interface OnNetworkCallBack<R, E> {

    void onHandlerResult(Object[] params, HandleStatus status, R result);

    void onHandlerError(Object[] params, HandleStatus status, E errorResult, HandleError error);

    void onHandlerFinish(Object[] params, HandleStatus status);
}
