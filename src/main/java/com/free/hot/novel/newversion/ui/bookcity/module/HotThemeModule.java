/*
 * Builds a book-city block that shows a module's items as a vertical list between an optional
 * title bar and an optional footer link. All binding happens in initView, which reads the
 * HotThemeTO cast in initData. The title bar's visibility is set twice: first from the title name,
 * then from the header icon URL, and the second setting wins. The footer and the header icon each
 * send their own data object to BookCityOnClickDispatcher when tapped.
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
import com.free.hot.novel.newversion.ui.bookcity.adapter.HotThemeAdapter;
import com.free.hot.novel.newversion.ui.bookcity.to.HotThemeTO;
import com.ikan.novel.R;
import com.zh.base.module.ModuleData;

public class HotThemeModule extends BaseModule {

    private HotThemeAdapter adapter;
    private HotThemeTO hotThemeTO;

    public HotThemeModule(Activity activity, ModuleData moduleData) {
        super(activity, moduleData);
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_hottheme;
    }

    @Override
    protected void initData(ModuleData moduleData) {
        // A ModuleData of another type makes this cast throw ClassCastException.
        hotThemeTO = (HotThemeTO) moduleData;
    }

    @Override
    protected void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        adapter = new HotThemeAdapter(hotThemeTO.list, mActivity);
        CustomLinearLayoutManager manager=new CustomLinearLayoutManager(mActivity);
        manager.setScrollEnabled(false);
        recyclerView.setLayoutManager(manager);
        // Rows are separated by ListItemDecoration.
        recyclerView.addItemDecoration(new ListItemDecoration());
        recyclerView.setAdapter(adapter);
        RelativeLayout titleLayout=(RelativeLayout)findViewById(com.base.R.id.title_layout);
        TextView titleTv= (TextView) titleLayout.findViewById(com.zh.base.R.id.title);
        ImageView titleIcon= (ImageView) titleLayout.findViewById(com.zh.base.R.id.icon);
        RelativeLayout bottomLayout=(RelativeLayout)findViewById(R.id.bottom_layout);
        TextView bottomTv= (TextView) bottomLayout.findViewById(com.zh.base.R.id.bottom);

        if (hotThemeTO.titleTO!=null
                && !TextUtils.isEmpty(hotThemeTO.titleTO.name)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setText(hotThemeTO.titleTO.name);

            // Only reached when the title has a name. Otherwise the footer layout's visibility is
            // left unchanged.
            if (hotThemeTO.footTO!=null
                    && !TextUtils.isEmpty(hotThemeTO.footTO.name)) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomTv.setText(hotThemeTO.footTO.name);
                bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Safe to read titleTO here because the listener exists only when titleTO
                        // is non-null. The report call runs before dispatch.
                        hotThemeTO.footTO.report(hotThemeTO.titleTO.name);
                        BookCityOnClickDispatcher.dispatch(mActivity, hotThemeTO.footTO);
                    }
                });
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        }else{
            titleLayout.setVisibility(View.GONE);
        }

        // This decides the bar's final visibility. An empty URL, or the text "null", hides the bar
        // even when a title name was set above. A real URL shows the bar with the icon only and
        // the name hidden.
        if (TextUtils.isEmpty(hotThemeTO.imageTO.iconUrl)
                ||"null".equals(hotThemeTO.imageTO.iconUrl)) {
            titleLayout.setVisibility(View.GONE);
            titleIcon.setVisibility(View.GONE);
            titleTv.setVisibility(View.GONE);
        }else{
            titleLayout.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.GONE);
            titleIcon.setVisibility(View.VISIBLE);

            ImageLoader.loadDefault(titleIcon,hotThemeTO.imageTO.iconUrl);
            titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookCityOnClickDispatcher.dispatch(mActivity, hotThemeTO.imageTO);
                }
            });

        }
    }
}
