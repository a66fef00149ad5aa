/*
 * Describes one purchasable item. Five required values are fixed at construction, while optional
 * display data defaults to empty strings and type defaults to 0. The icon, description and type
 * setters return this for chaining; the voucher id, display currency and display price setters do
 * not. GoodsList reads and writes these through the getters.
 */
package com.obvanix.sdk.channel.platform.bean;

public class GoodsItem {
    /**
     * Same text as the JSON key that GoodsList writes and reads for the voucher, although
     * GoodsList uses its own literal rather than this constant.
     */
    public static final String VOUCHERNAME = "voucher_id";// 代金券字段名
    private final String goodsName; // 道具名称
    /**
     * Kept as a String, but GoodsList.toString parses it with Integer.parseInt. It must hold a
     * decimal integer such as "1", or serialization of the list stops at this item.
     */
    private final String goodsNumber; //道具数量
    private final String goodsId; // 道具ID
    private final String goodsRegisterId; // 计费点
    /**
     * GoodsList writes this to JSON as a number, not as a string.
     */
    private final double goodsPrice; // 原始价格，单位为元，例如0.05
    private String goodsIcon = "";  //道具显示的图标地址
    private String goods_dis_currency = ""; //道具显示的货币代码
    private String goods_dis_price = ""; //显示的道具价格，即使和实际支付的金额不符也可以，但是请尽量保持一致。
    private String goodsDescribe = ""; // 道具描述
    private String voucher_id = "";// 代金券ID
    /**
     * Stays 0 unless setType is called. GoodsList reads it back with getInt, so the key must be
     * present in the JSON it parses.
     */
    private int type;// 是否为礼包形式 0:否 1:是

    public GoodsItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice) {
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

    /**
     * Returns this so calls can chain, e.g. new
     * GoodsItem(...).setGoodsIcon(icon).setGoodsDescribe(text).setType(1).
     */
    public GoodsItem setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
        return this;
    }

    public String getGoodsDescribe() {
        return goodsDescribe;
    }

    public GoodsItem setGoodsDescribe(String goodsDescribe) {
        this.goodsDescribe = goodsDescribe;
        return this;
    }

    public String getVoucher_id() {
        return voucher_id;
    }

    /**
     * Unlike the icon, description and type setters, this returns void, so it cannot sit inside a
     * setter chain.
     */
    public void setVoucher_id(String voucher_id) {
        this.voucher_id = voucher_id;
    }

    public int getType() {
        return type;
    }

    public GoodsItem setType(int type) {
        this.type = type;
        return this;
    }

    public String getGoods_dis_currency() {
        return goods_dis_currency;
    }

    public void setGoods_dis_currency(String goods_dis_currency) {
        this.goods_dis_currency = goods_dis_currency;
    }

    public String getGoods_dis_price() {
        return goods_dis_price;
    }

    public void setGoods_dis_price(String goods_dis_price) {
        this.goods_dis_price = goods_dis_price;
    }

    @Override
    public String toString() {
        return "GoodsItem{" +
                "goodsName='" + goodsName + '\'' +
                ", goodsNumber='" + goodsNumber + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", goodsRegisterId='" + goodsRegisterId + '\'' +
                ", goodsPrice=" + goodsPrice +
                ", goodsIcon='" + goodsIcon + '\'' +
                ", goods_dis_currency='" + goods_dis_currency + '\'' +
                ", goods_dis_price='" + goods_dis_price + '\'' +
                ", goodsDescribe='" + goodsDescribe + '\'' +
                ", voucher_id='" + voucher_id + '\'' +
                ", type=" + type +
                '}';
    }
}
