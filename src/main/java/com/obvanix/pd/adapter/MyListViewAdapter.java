/*
 * Shows stored accounts as rows of a drop-down list, each with an account-type icon, the account
 * string and a delete button. getView recycles row views through a ViewHolder tag and picks the
 * type icon by matching the bean's account-type string against fixed keys. When a delete listener
 * was supplied, it sends delete clicks back to that listener with the row position. setList swaps
 * the backing list and triggers a redraw. The list must be non-null, since getCount and getItem
 * read it directly.
 */
package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.List;

public class MyListViewAdapter extends BaseAdapter {
    private Context           context;
    private List<PdAccBean>   list;
    /**
     * Callback for the delete icon; when null, this adapter attaches no click handler to the
     * delete views.
     */
    private deleteLisenter    deleteAccount;

    public MyListViewAdapter(Context context, List<PdAccBean> list, deleteLisenter deleteAccount) {
        this.context = context;
        this.list = list;
        this.deleteAccount = deleteAccount;
    }

    /**
     * Stores the new reference rather than a copy; notifyDataSetChanged then makes the list call
     * getCount and getView again.
     */
    public void setList(List<PdAccBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // 利用相应机制重用convertView
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_login_spinner_item", context), null);
            viewHolder.account = (TextView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_account"));
            viewHolder.delete = (ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_delete"));
            viewHolder.type = (ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_dialog_spinner_item_adapter"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All eight drawable ids are looked up by name on every getView call, though each row uses
        // only one of them.
        final int usGp = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_account_down");
        final int fbGp = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_gp_down");
        final int fb = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_fb_down");
        final int email = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_em_down");
        final int huawei = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_hw_down");
        final int naver = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_naver_down");
        final int line = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_line_down");
        final int twitter = ResourcesUtil.getDrawable("pd_sdk_dialog_spinner_twitter_down");

        // A null type and any string other than the eight keys both fall back to usGp, the
        // "account" icon. For example, "gp_acc_type" selects fbGp, whose drawable name is the "gp"
        // one.
        if (list.get(position).getAccountType() != null) {
            if ("fb_acc_type".equals(list.get(position).getAccountType())) {
                viewHolder.type.setImageResource(fb);
            } else if ("gp_acc_type".equals(list.get(position).getAccountType())) {
                viewHolder.type.setImageResource(fbGp);
            } else if ("cu_acc_type".equals(list.get(position).getAccountType())) {
                viewHolder.type.setImageResource(usGp);
            } else if ("em_acc_type".equals(list.get(position).getAccountType())) {
                viewHolder.type.setImageResource(email);
            } else if ("na_acc_type".equals(list.get(position).getAccountType())) {
                viewHolder.type.setImageResource(naver);
            } else if ("li_acc_type".equals(list.get(position).getAccountType())) {
                viewHolder.type.setImageResource(line);
            } else if ("tw_acc_type".equals(list.get(position).getAccountType())) {
                viewHolder.type.setImageResource(twitter);
            } else if ("hw_acc_type".equals(list.get(position).getAccountType())) {
                viewHolder.type.setImageResource(huawei);
            } else {
                viewHolder.type.setImageResource(usGp);
            }
        }
        else{
            viewHolder.type.setImageResource(usGp);
        }
        viewHolder.account.setText(list.get(position).getmAcc());
        if (null != this.deleteAccount) {
            // A local class, so onClick can capture the final position of this particular getView
            // call.
            class deleteOnclickLisenter implements View.OnClickListener {

                @Override
                public void onClick(View v) {
                    if (null != MyListViewAdapter.this.deleteAccount) {
                        MyListViewAdapter.this.deleteAccount.deleteAccount(v, position);
                    }
                }

            }
            deleteOnclickLisenter onclicklisenter = new deleteOnclickLisenter();
            // A new listener is set on every bind, so a recycled row does not keep the position of
            // the item it showed before.
            viewHolder.delete.setOnClickListener(onclicklisenter);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView  account;
        ImageView delete;
        ImageView type;
    }

    /**
     * Implemented by the owner of the list; receives the clicked delete view and that row's
     * position in the current list.
     */
    public interface deleteLisenter {
        public void deleteAccount(View view, int position);
    }
}
