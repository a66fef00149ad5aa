/*
 * Pairs an order id with its goods item; there are no setters. The JSON parser builds it, and it
 * is read back when each order is re-submitted.
 */
package com.obvanix.sdk.channel.platform.tools.RechargeUtils.bean;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;

/**
 * 这是游戏缓存充值的订单对于的数据结构
 */
public class RechargeBean {
    private String orderId;
    private GoodsItem GoodsItem;

    public RechargeBean(String orderId, com.obvanix.sdk.channel.platform.bean.GoodsItem goodsItem) {
        this.orderId = orderId;
        GoodsItem = goodsItem;
    }

    public String getOrderId() {
        return orderId;
    }

    public GoodsItem getGoodsItem() {
        return GoodsItem;
    }

    @Override
    public String toString() {
        // Calls GoodsItem.toString directly, so a null goods item throws NullPointerException
        // here.
        return "RechargeBean{" +
                "orderId='" + orderId + '\'' +
                ", GoodsItem=" + GoodsItem.toString() +
                '}';
    }
}
