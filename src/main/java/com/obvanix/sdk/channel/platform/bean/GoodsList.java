/*
 * Converts between a list of GoodsItem and a JSON array of snake_case objects. toString writes
 * eleven keys per item, and the static toJsonBean reads the same eleven keys to build new items.
 * The list is held by reference as passed in; neither the constructor nor setData copies it.
 */
package com.obvanix.sdk.channel.platform.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsList {
    private List<GoodsItem> data;

    public GoodsList(List<GoodsItem> data) {
        this.data = data;
    }

    public List<GoodsItem> getData() {
        return data;
    }

    public void setData(List<GoodsItem> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A null data list throws inside the try, is caught below, and yields the empty array
        // "[]".
        JSONArray jsonArry = new JSONArray();
        try {
            for (GoodsItem goodsItem : data) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_describe", goodsItem.getGoodsDescribe());
                jsonObject.put("goods_icon", goodsItem.getGoodsIcon());
                jsonObject.put("goods_id", goodsItem.getGoodsId());
                jsonObject.put("goods_name", goodsItem.getGoodsName());
                // The number is parsed to an int here, so "2" becomes 2. A non-numeric value
                // throws NumberFormatException, which is caught below, leaving only the earlier
                // items in the array.
                jsonObject.put("goods_number", Integer.parseInt(goodsItem.getGoodsNumber()));
                jsonObject.put("goods_price", goodsItem.getGoodsPrice());
                jsonObject.put("goods_register_id", goodsItem.getGoodsRegisterId());
                jsonObject.put("voucher_id", goodsItem.getVoucher_id());
                jsonObject.put("type", goodsItem.getType());
                jsonObject.put("goods_dis_currency", goodsItem.getGoods_dis_currency());
                jsonObject.put("goods_dis_price", goodsItem.getGoods_dis_price());
                jsonArry.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArry.toString();
    }

    /**
     * Returns an empty list for an empty array or for text that is not a JSON array. A
     * JSONException part way through keeps the items already added: if the third object lacks
     * goods_icon, the result holds the first two.
     */
    public static List<GoodsItem> toJsonBean(String s) {
        List<GoodsItem> goodsList = new ArrayList<GoodsItem>();
        try {
            JSONArray jsonArry = new JSONArray(s);
            for (int i = 0; i < jsonArry.length(); i++) {
                JSONObject jsonObject = jsonArry.getJSONObject(i);
                String goods_name = jsonObject.getString("goods_name"); // 道具名称
                String goods_number = jsonObject.getString("goods_number"); // 道具数量
                String goods_id = jsonObject.getString("goods_id");//商品Id
                String goods_register_id = jsonObject.getString("goods_register_id");//注册ID
                double goods_price = jsonObject.getDouble("goods_price");//道具价格
                GoodsItem goodsItem = new GoodsItem(goods_name, goods_number, goods_id, goods_register_id, goods_price);
                goodsItem.setGoodsDescribe(jsonObject.getString("goods_describe"));
                goodsItem.setGoodsIcon(jsonObject.getString("goods_icon"));
                goodsItem.setType(jsonObject.getInt("type"));
                // This is the only key read with optString, so it may be absent and then becomes
                // an empty string. Every other key is required, and a missing one throws
                // JSONException.
                goodsItem.setVoucher_id(jsonObject.optString("voucher_id"));
                goodsItem.setGoods_dis_currency(jsonObject.getString("goods_dis_currency"));
                goodsItem.setGoods_dis_price(jsonObject.getString("goods_dis_price"));
                goodsList.add(goodsItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goodsList;
    }
}
