/*
 * A debug screen that lists the server's goods and starts a payment for the one tapped.
 * launchActivity stores the game info in a static field that onCreate reads back, because the
 * Intent carries no extras. onCreate builds its views in code: a text line with the player's uid,
 * role and server above a three-column grid backed by ProductAdapter. The product list is then
 * requested without blocking. A result fills the adapter, and an error replaces the text line with
 * the error. A tap passes the item's fields to PlatformChannel.pay.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.ui.adapter.ProductAdapter;

/**
 * 测试用的商品列表：显示服务器的商品，点击商品按当前角色下单支付
 */
public class ProductTestActivity extends PdPlatformBaseActivity {

    /**
     * Static so that launchActivity, which has no instance of this activity, can hand the info to
     * onCreate; it keeps the last value passed until the next launch replaces it.
     */
    private static ChannelGameInfo mGameInfo;
    private ProductAdapter mAdapter;
    private TextView mInfoView;

    public static void launchActivity(Activity activity, ChannelGameInfo gameInfo) {
        mGameInfo = gameInfo;
        activity.startActivity(new Intent(activity, ProductTestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened without launchActivity there is no player to show or pay for, so the activity
        // closes before any view or request is made.
        if (mGameInfo == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mInfoView = new TextView(this);
        mInfoView.setText("uid:" + mGameInfo.getGameUid() + " role:" + mGameInfo.getRoleId()
                + " server:" + mGameInfo.getServerId());
        root.addView(mInfoView);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        mAdapter = new ProductAdapter(this);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current items; getItem returns Object, hence the
                // cast.
                GoodsItem item = (GoodsItem) mAdapter.getItem(position);
                // The tapped item's fields go in the order pay takes them, with the fixed
                // "product_test" as the last argument.
                PlatformChannel.pay(ProductTestActivity.this, item.getGoodsName(), item.getGoodsNumber(),
                        item.getGoodsId(), item.getGoodsRegisterId(), item.getGoodsPrice(), item.getGoodsIcon(),
                        item.getGoodsDescribe(), item.getType(), "product_test");
            }
        });
        root.addView(gridView);
        setContentView(root);

        // Sent after setContentView, so the callbacks below find mAdapter and mInfoView already
        // assigned.
        NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
            @Override
            public void onHandlerResult(Object[] contents, HandleStatus status, GoodsList result) {
                mAdapter.setItems(result.getData());
                // Without this the grid keeps drawing the old, empty item set.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHandlerError(Object[] contents, HandleStatus status, String errorResult, HandleError errorPars) {
                PlatformLog.e("product list error " + errorResult);
                // String.valueOf makes a null error show as the text "null" instead of failing in
                // setText.
                mInfoView.setText(String.valueOf(errorResult));
            }

            @Override
            public void onHandlerFinish(Object[] contents, HandleStatus status) {
            }
        });
    }
}
