/*
 * Renders a list of gift entries, each a map of field values, as rows built from a named layout
 * whose child views are found by tag. getView inflates a row only when no recycled view is
 * supplied and caches its child views in a ViewHolder kept as the row's tag. It then rebinds the
 * arrow icon, the pressed-state background, the gift name and the validity text on every call. The
 * backing list is stored by reference, so the count and items follow whatever the caller's list
 * holds when the list view asks.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class JyGiftListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, Object>> mResourceData;
    private CustomResourceMgmt crMgmt;

    public JyGiftListAdapter(Context context, ArrayList<HashMap<String, Object>> resourceData) {
        this.mContext = context;
        mResourceData = resourceData;
        crMgmt = CustomResourceMgmt.getInstance(mContext);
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
    public View getView(int position, View contentView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // A null view means there is nothing to recycle, so the layout is inflated and each child
        // is looked up by its tag. The holder is then stored on the row so later reuse skips the
        // lookups.
        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = CustomResourceMgmt.getInstance(mContext).getLayout("lw_gift_list_item");
            viewHolder.giftNameTv = (TextView) contentView.findViewWithTag("gift_name");
            viewHolder.endTimeTv = (TextView) contentView.findViewWithTag("end_time");
            viewHolder.rightImageView = (ImageView) contentView.findViewWithTag("show_account_ig");
            viewHolder.contentLayout = (LinearLayout) contentView.findViewWithTag("lw_gift_list_item_layout");

            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // The icon and background are set on every bind, not only on inflation, so recycled rows
        // get them too.
        ResourceUtils.setImageViewSrc(viewHolder.rightImageView, crMgmt.getDrawable("lw_ar_right", false));
        ResourceUtils.setBackground(viewHolder.contentLayout, crMgmt.getStatusDrawable("list_item_bg_pressed", "abc_list_pressed_holo_light", true));
        HashMap<String, Object> itemMap = this.mResourceData.get(position);
        viewHolder.giftNameTv.setText((String) itemMap.get("gift_name"));
        // Both times are read through unboxing casts, so the map must hold Integer values under
        // these keys; a missing key throws.
        int startTime = (int) itemMap.get("gift_stime");
        int endTime = (int) itemMap.get("gift_etime");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The end time is in seconds. Multiplying by 1000L keeps the product in long, since for
        // example 2,000,000,000 × 1000 would overflow an int.
        String endTimeStr = formatter.format(endTime * 1000L);
        String giftUseTime = "有效时间：" + endTimeStr;
        // Zero marks a gift with no end, so the formatted date is replaced by the
        // permanent-validity text.
        if(endTime==0){
            giftUseTime="有效时间：永久有效";
        }
        viewHolder.endTimeTv.setText(giftUseTime);

        return contentView;
    }

    private static class ViewHolder {
        LinearLayout contentLayout;
        TextView giftNameTv;
        TextView endTimeTv;
        ImageView rightImageView;
    }

}
