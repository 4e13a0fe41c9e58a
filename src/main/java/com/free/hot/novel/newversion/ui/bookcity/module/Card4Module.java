/*
 * Builds a book-city card that shows a module's items in a two-column grid, with an optional title
 * bar above and an optional footer link below. initData casts the module data, and initView reads
 * that field, so initView depends on initData having run first. Two passes set the title bar's
 * visibility: one for the title name and footer, then one for the icon, whose result decides the
 * bar's final state. Taps on the footer and on the title icon are sent to
 * BookCityOnClickDispatcher with the matching data object.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.CustomGridLayoutManager;
import com.free.hot.novel.newversion.ui.SpacesItemDecoration;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.adapter.Card4Adapter;
import com.free.hot.novel.newversion.ui.bookcity.to.Card4TO;
import com.ikan.novel.R;
import com.zh.base.module.ModuleData;

public class Card4Module extends BaseModule {

    private Card4Adapter adapter;
    private Card4TO card4TO;

    public Card4Module(Activity activity, ModuleData moduleData) {
        super(activity, moduleData);
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_card4;
    }

    @Override
    protected void initData(ModuleData moduleData) {
        // The cast throws ClassCastException if this module receives a ModuleData of any other
        // type.
        card4TO = (Card4TO) moduleData;
    }

    @Override
    protected void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        adapter = new Card4Adapter(card4TO.list, mActivity);
        SpacesItemDecoration decoration=new SpacesItemDecoration();

        recyclerView.addItemDecoration(decoration);
        // Two columns per row. With five items the grid has three rows, and the last row holds one
        // item.
        CustomGridLayoutManager manager=new CustomGridLayoutManager(mActivity,2);
        manager.setScrollEnabled(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        RelativeLayout titleLayout=(RelativeLayout)findViewById(com.base.R.id.title_layout);
        TextView titleTv= (TextView) titleLayout.findViewById(com.zh.base.R.id.title);
        ImageView titleIcon= (ImageView) titleLayout.findViewById(com.zh.base.R.id.icon);
        RelativeLayout bottomLayout=(RelativeLayout)findViewById(R.id.bottom_layout);
        TextView bottomTv= (TextView) bottomLayout.findViewById(com.zh.base.R.id.bottom);

        // The footer is examined only when the title has a non-empty name. With no title,
        // bottomLayout keeps the visibility set in the layout file.
        if (card4TO.titleTO!=null
                && !TextUtils.isEmpty(card4TO.titleTO.name)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setText(card4TO.titleTO.name);

            if (card4TO.footTO!=null
                    && !TextUtils.isEmpty(card4TO.footTO.name)) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomTv.setText(card4TO.footTO.name);
                bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener is attached only inside the title branch, so titleTO is
                        // non-null here. The title name is reported before the footer is
                        // dispatched.
                        card4TO.footTO.report(card4TO.titleTO.name);
                        BookCityOnClickDispatcher.dispatch(mActivity, card4TO.footTO);
                    }
                });
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        }else{
            titleLayout.setVisibility(View.GONE);
        }

        // This pass overrides the one above for the title bar. With title name "Hot" and iconUrl
        // "", the bar ends up gone. With a real URL it stays visible but shows only the icon,
        // because the text is hidden. The literal string "null" counts as an empty URL.
        if (TextUtils.isEmpty(card4TO.imageTO.iconUrl)
                ||"null".equals(card4TO.imageTO.iconUrl)) {
            titleLayout.setVisibility(View.GONE);
            titleIcon.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
        }else{
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.GONE);
            titleIcon.setVisibility(View.VISIBLE);

            ImageLoader.loadDefault(titleIcon,card4TO.imageTO.iconUrl);
            titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookCityOnClickDispatcher.dispatch(mActivity, card4TO.imageTO);
                }
            });

        }

    }
}
