/*
 * Shows a list of KkuuAccountInfo entries as rows that each display the account string. Rows come
 * from a named layout, and their views are found by tag once on inflation and cached in a
 * ViewHolder kept as the row's tag. Each getView call reapplies the pressed-state background and
 * the account text. Item IDs are simply list positions.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KkuuAccountInfo;

import java.util.ArrayList;

public class LwAccountListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<KkuuAccountInfo> mResourceData;
    private CustomResourceMgmt crMgmt;

    public LwAccountListAdapter(Context context, ArrayList<KkuuAccountInfo> resourceData) {
        this.mContext = context;
        mResourceData = resourceData;
        crMgmt=CustomResourceMgmt.getInstance(mContext);
    }

    @Override
    public int getCount() {
        return mResourceData.size();
    }

    @Override
    public Object getItem(int position) {
        return mResourceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // With no recycled row, the layout is inflated and the text view and container are found
        // by tag. The holder is attached so reused rows skip the lookups.
        if (convertView == null) {
            viewHolder =new ViewHolder();
            convertView=CustomResourceMgmt.getInstance(mContext).getLayout("lw_popwin_list_item");
            viewHolder.accountTv=(TextView)convertView.findViewWithTag("popwin_account_tv");
            viewHolder.contentLayout=(RelativeLayout)convertView.findViewWithTag("lw_popwin_list_item_layout");

            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // The background is reapplied on every bind so recycled rows also get it.
        ResourceUtils.setBackground(viewHolder.contentLayout, crMgmt.getStatusDrawable("list_item_bg_pressed", "abc_list_pressed_holo_light", true));
        KkuuAccountInfo itemObject = mResourceData.get(position);
        viewHolder.accountTv.setText(itemObject.getAccount());



        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout contentLayout;
        TextView accountTv;
    }

}
