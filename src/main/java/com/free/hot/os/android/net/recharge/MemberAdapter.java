/*
 * List adapter that renders membership price options as rows. Each row shows the option's name and
 * its current price as red HTML text. When the option is discounted, the row also shows the
 * struck-through original price and a discount figure. Rows are recycled through a ViewHolder
 * stored as the view's tag, and the list and selection index are replaced together through
 * updateItems.
 */
package com.free.hot.os.android.net.recharge;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.model.data.MemberConfigModel;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
    private Context context;
    private int selectedIndex;
    private List<MemberConfigModel> items;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        TextView titleView, yuanPriceView;
        TextView zhePriceView, zheView;
        ImageView selectImage;
        LinearLayout zheLayout;
    }

    public MemberAdapter(Context context, List<MemberConfigModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only swaps the fields; the list view is not notified, so triggering a redraw is left to the
     * caller.
     */
    public void updateItems(List<MemberConfigModel> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // items must be non-null, since its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.member_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.member_title);
            holder.yuanPriceView = (TextView) convertView.findViewById(R.id.member_price_yuan);
            holder.zhePriceView = (TextView) convertView.findViewById(R.id.member_price_zhe);
            holder.zheLayout = (LinearLayout) convertView.findViewById(R.id.layout_zhe);
            holder.zheView = (TextView) convertView.findViewById(R.id.member_zhe);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.member_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves a recycled row showing whatever it displayed before.
        MemberConfigModel mcm = items.get(index);
        if (null != mcm) {
            String name = mcm.getNcItemName();
            int iPrice = mcm.getiPrice();
            int iOrgPrice = mcm.getiOrgPrice();
            String zhePrice = "<font color='red'>" + iPrice + "</font><font color='#666666'>"
                    + "元" + "</font>";
            String yuanPrice = iOrgPrice + "" + "";
            // Discount in tenths, with integer division truncating before the scaling; price 50 of
            // original 60 gives 5000 / 60 = 83, so 8.3. iOrgPrice must be nonzero or the division
            // throws.
            double dZhe = ((double) ((iPrice * 100) / iOrgPrice) / 10.0);
            String sZhe = dZhe + context.getString(R.string.member_zhe);
            holder.titleView.setText(name);
            holder.zhePriceView.setText(Html.fromHtml(zhePrice));
            holder.yuanPriceView.setText(yuanPrice);
            // Both branches set the original-price text and the layout visibility, because a
            // recycled row may still carry the other state.
            if (mcm.getiPrice() == mcm.getiOrgPrice()) {
                holder.yuanPriceView.setText("");
                holder.zheLayout.setVisibility(View.GONE);
            } else {
                SpannableString sp = new SpannableString(yuanPrice);
                // 设置中划线
                sp.setSpan(new StrikethroughSpan(), 0, yuanPrice.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.yuanPriceView.setText(sp);
                holder.zheLayout.setVisibility(View.VISIBLE);
                holder.zheView.setText(sZhe);
            }
            if (selectedIndex == index) {
            }

        }
        return convertView;
    }

}
