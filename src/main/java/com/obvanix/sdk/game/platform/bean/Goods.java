/*
 * Describes one purchasable item. Name, quantity, id, register id and price are fixed at
 * construction, while icon, description and type can be changed later. Quantity is kept as a
 * String and price as a double.
 */
package com.obvanix.sdk.game.platform.bean;

/**
 * 商品
 */
public class Goods {
    /**
     * 商品名
     */
    private final String goodsName;

    /**
     * 商品数量
     */
    private final String goodsNumber;

    /**
     * 商品id
     */
    private final String goodsId;

    /**
     * 商品注册id
     */
    private final String goodsRegisterId;
    /**
     * 商品金额
     */
    private final double goodsPrice;

    /**
     * 商品Icon，默认为空
     */
    private String goodsIcon ="";

    /**
     * 商品描述
     */
    private String goodsDescribe = "unknow";

    /**
     * Has no initializer, so it is 0 until setType is called.
     */
    private int type;

    /**
     * Takes the five final values. The optional fields keep their defaults, an empty string for
     * the icon and "unknow" for the description, unless they are set afterwards.
     */
    public Goods(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public void setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
