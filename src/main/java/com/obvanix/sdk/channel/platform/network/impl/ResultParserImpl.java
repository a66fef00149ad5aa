/*
 * Turns the product list response into a GoodsList and passes every other response on as the raw
 * string.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;

/**
 * 商品列表解析为 GoodsList，其它请求返回原文
 */
public class ResultParserImpl implements ResultParser {

    @Override
    public Object parserResultInWorkThread(Object particular, String description, String result) {
        // Compared by reference, so particular must be the NetworkAction.PRODUCT_LIST object
        // itself, not an equal copy.
        if (particular == NetworkAction.PRODUCT_LIST) {
            return new GoodsList(GoodsList.toJsonBean(result));
        }
        return result;
    }
}
