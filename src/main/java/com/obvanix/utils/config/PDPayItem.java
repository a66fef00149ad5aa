/*
 * Describes one item to pay for; every field except serverSign is final and set once by the
 * constructor. serverSign is not a constructor argument; it starts as an empty string and nothing
 * in this class assigns it again.
 */
package com.obvanix.utils.config;

import java.io.Serializable;

/**
 * 支付商品: 名称, 数量, 商品id, 注册id(渠道商品id), 价格, 订单号(透传)
 */
public class PDPayItem implements Serializable {

    private final String goodsName;
    /**
     * The quantity is kept as a String, not a number, so any parsing is up to the caller.
     */
    private final String goodsNumber;
    private final String goodsId;
    private final String goodsRegisterId;
    /**
     * A boxed Double, so a caller passing null gets null back from getGoodsPrice.
     */
    private final Double goodsPrice;
    private final String callbackInfo;
    private String serverSign = "";

    public PDPayItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, Double goodsPrice, String callbackInfo) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
        this.callbackInfo = callbackInfo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getServerSign() {
        return serverSign;
    }
}
