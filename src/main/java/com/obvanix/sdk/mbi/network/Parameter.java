/*
 * Ordered key/value store for request bodies and headers; add returns this so calls can chain.
 */
package com.obvanix.sdk.mbi.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数/请求头, 按加入顺序保存
 */
public class Parameter {

    /**
     * A LinkedHashMap keeps insertion order. Re-adding a key replaces its value but keeps its
     * first position. HttpRequest reads this map directly.
     */
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public Parameter add(String key, String value) {
        params.put(key, value);
        return this;
    }
}
