/*
 * Builds a book-city block that lists a module's items in a single vertical column, with an
 * optional title bar above and an optional footer link below. initView wires the RecyclerView and
 * sets header and footer visibility from the HotGossipTO that initData cast, so it needs initData
 * to run first. The title bar's final state is decided by the later icon pass, not the name check.
 * Footer and icon taps are sent to BookCityOnClickDispatcher.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.hot.accountsystem.utils.ListItemDecoration;
import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.CustomLinearLayoutManager;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.adapter.HotGossipAdapter;
import com.free.hot.novel.newversion.ui.bookcity.to.HotGossipTO;
import com.ikan.novel.R;
import com.zh.base.module.ModuleData;

public class HotGossipModule extends BaseModule {

    private HotGossipAdapter adapter;
    private HotGossipTO hotGossipTO;

    public HotGossipModule(Activity activity, ModuleData moduleData) {
        super(activity, moduleData);
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_hotgossip;
    }

    @Override
    protected void initData(ModuleData moduleData) {
        // Throws ClassCastException if the module data is not a HotGossipTO.
        hotGossipTO = (HotGossipTO) moduleData;
    }

    @Override
    protected void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        adapter = new HotGossipAdapter(hotGossipTO.list, mActivity);
        CustomLinearLayoutManager manager=new CustomLinearLayoutManager(mActivity);
        manager.setScrollEnabled(false);
        recyclerView.setLayoutManager(manager);
        // Adds ListItemDecoration to the list before the adapter is attached.
        recyclerView.addItemDecoration(new ListItemDecoration());
        recyclerView.setAdapter(adapter);
        RelativeLayout titleLayout=(RelativeLayout)findViewById(com.base.R.id.title_layout);
        TextView titleTv= (TextView) titleLayout.findViewById(com.zh.base.R.id.title);
        ImageView titleIcon= (ImageView) titleLayout.findViewById(com.zh.base.R.id.icon);
        RelativeLayout bottomLayout=(RelativeLayout)findViewById(R.id.bottom_layout);
        TextView bottomTv= (TextView) bottomLayout.findViewById(com.zh.base.R.id.bottom);

        if (hotGossipTO.titleTO!=null
                && !TextUtils.isEmpty(hotGossipTO.titleTO.name)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setText(hotGossipTO.titleTO.name);

            // Footer visibility is decided only inside the title branch. If the title name is
            // missing, bottomLayout is left as the layout file defines it.
            if (hotGossipTO.footTO!=null
                    && !TextUtils.isEmpty(hotGossipTO.footTO.name)) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomTv.setText(hotGossipTO.footTO.name);
                bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // titleTO cannot be null here because the listener is set only when it has
                        // a name. That name is reported, then the footer is dispatched.
                        hotGossipTO.footTO.report(hotGossipTO.titleTO.name);
                        BookCityOnClickDispatcher.dispatch(mActivity, hotGossipTO.footTO);
                    }
                });
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        }else{
            titleLayout.setVisibility(View.GONE);
        }

        // Overrides the title result above. A name of "Hot" with iconUrl "null" hides the whole
        // bar. With a real URL the bar shows the icon alone, because the title text is hidden in
        // both cases.
        if (TextUtils.isEmpty(hotGossipTO.imageTO.iconUrl)
                ||"null".equals(hotGossipTO.imageTO.iconUrl)) {
            titleLayout.setVisibility(View.GONE);
            titleIcon.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
        }else{
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.GONE);
            titleIcon.setVisibility(View.VISIBLE);

            ImageLoader.loadDefault(titleIcon,hotGossipTO.imageTO.iconUrl);
            titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookCityOnClickDispatcher.dispatch(mActivity, hotGossipTO.imageTO);
                }
            });
        }
    }
}
