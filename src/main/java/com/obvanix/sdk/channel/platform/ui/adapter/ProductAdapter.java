/*
 * Feeds a list of GoodsItem objects to an AdapterView, building each row in code rather than from
 * XML. Each row is a RelativeLayout with a remote icon and a multi-line text summary of the item.
 * The row's ViewHolder stores itself as the root view's tag. getView can therefore reuse a
 * recycled row and only rebind it. setItems replaces the list without notifying observers, so
 * callers must trigger a refresh themselves.
 */
package com.obvanix.sdk.channel.platform.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class ProductAdapter extends BaseAdapter{
	private final Context mContext;

	/**
	 * Owns the views of one row; the constructor builds them, and bindView fills them for each
	 * position.
	 */
	private static class ViewHolder {
		ImageView iv_icon;
		TextView tv_text;
		private RelativeLayout rootView;

		public ViewHolder(Context context) {
			rootView = new RelativeLayout(context);
			rootView.setGravity(RelativeLayout.CENTER_IN_PARENT);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			iv_icon = new ImageView(context);
			iv_icon.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			rootView.addView(iv_icon);

			tv_text = new TextView(context);
			tv_text.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv_text.setGravity(Gravity.CENTER);
			tv_text.setTextSize(12);
			rootView.addView(tv_text);

			// The tag is how getView gets this holder back from a recycled convertView.
			rootView.setTag(this);
		}

		public View getRootView() {
			return rootView;
		}

		public void bindView(GoodsItem goodsitem) {

			// Volley shows the default app icon while the image loads and if the request fails.
			ImageLoader.ImageListener imageListener = ImageLoader
					.getImageListener(iv_icon,
							android.R.mipmap.sym_def_app_icon,
							android.R.mipmap.sym_def_app_icon);
			// 调用ImageLoader的get()方法加载网络图片
			NetworkCenter.getInstance().getImageLoader()
					.get(goodsitem.getGoodsIcon(), imageListener);

			// Produces one text block with six labelled lines, e.g.
			// "id:5\nRid:...\nname:...\nPrice:...\nDes:...\nNum:...".
			String idText = "id:"
					+ goodsitem.getGoodsId();
			String registerIdText = "\nRid:"+goodsitem.getGoodsRegisterId();
			String nameText = "\nname:"+goodsitem.getGoodsName();
			String priceText = "\nPrice:"+goodsitem.getGoodsPrice();
			String describeText = "\nDes:"+goodsitem.getGoodsDescribe();
			String numberText = "\nNum:"+goodsitem.getGoodsNumber();
			tv_text.setText(idText+registerIdText+nameText+priceText+describeText+numberText);
		}
	}

	private List<GoodsItem> items;

	public List<GoodsItem> getItems() {
		return items;
	}

	public ProductAdapter(Context context) {
		mContext = context;
	}

	public void setItems(List<GoodsItem> list) {
		items = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not called before setItems.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// A null convertView means no row is being recycled, so a new holder and view tree are
		// built; otherwise the holder comes from the tag.
		if (convertView == null) {
			holder = new ViewHolder(mContext);
			view = holder.getRootView();
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.bindView(items.get(position));
		return view;
	}
}
