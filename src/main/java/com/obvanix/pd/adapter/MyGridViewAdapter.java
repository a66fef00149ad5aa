/*
 * Binds a list of login-option beans to grid cells, each showing an icon and a label. getView
 * inflates the cell layout only when no recycled view is given, keeps its two child views in a
 * ViewHolder stored as the view's tag, and on every call turns the bean's icon and display-name
 * strings into resource ids through ResourcesUtil. The constructor keeps the caller's list
 * reference, and nothing here calls notifyDataSetChanged, so changes to that list are not pushed
 * to the grid by this class.
 */
package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<PDMoreLoginBeans> mLoginBeansList;

    public MyGridViewAdapter(Context context, List<PDMoreLoginBeans> loginBeansList) {
        this.mContext = context;
        this.mLoginBeansList = loginBeansList;
    }

    @Override
    public int getCount() {
        return mLoginBeansList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLoginBeansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names the same bean only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayout("pd_sdk_login_gridview_items", mContext), null);
            viewHolder.imageview = (ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_login_item_iv"));
            viewHolder.name = (TextView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_login_item_tv"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The bean's icon and display name are resource names rather than text; both go through
        // ResourcesUtil lookups before being applied.
        viewHolder.imageview.setBackgroundResource(ResourcesUtil.getDrawable(mLoginBeansList.get(position).getLoginIcon()));
        viewHolder.name.setText(ResourcesUtil.getString(mLoginBeansList.get(position).getLoginDisplayName()));
        return convertView;
    }

    private class ViewHolder {
        ImageView imageview;
        TextView name;
    }
}
