/*
 * Fills a row of up to four entrance buttons, each with an icon and a label, from a module's item
 * list. initView looks up the four layout, icon and label triples. fillView then binds list
 * entries to them in order through one helper. The first three slots are always bound, and the
 * fourth is shown only when the list has more than three entries.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.hot.novel.newversion.image.ImageLoader;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.EntranceTO;
import com.ikan.novel.R;
import com.zh.base.thread.listener.ClickListener;
import com.zh.base.module.BookItem;
import com.zh.base.module.ModuleData;

public class EntranceModule extends BaseModule {

    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    LinearLayout layout4;
    ImageView icon1;
    ImageView icon2;
    ImageView icon3;
    ImageView icon4;
    TextView des1;
    TextView des2;
    TextView des3;
    TextView des4;
    /**
     * Set in initData. fillView reads its list, so it must be assigned before fillView runs.
     */
    EntranceTO entranceTO;

    public EntranceModule(Activity activity, ModuleData moduleData) {
        super(activity, moduleData);
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_entrance;
    }

    @Override
    protected void initData(ModuleData moduleData) {
        entranceTO = (EntranceTO) moduleData;
    }

    @Override
    protected void initView(View v) {
        layout1 = (LinearLayout) v.findViewById(R.id.bcm_entrance_layout1);
        icon1 = (ImageView) v.findViewById(R.id.bcm_entrance_icon1);
        des1 = (TextView) v.findViewById(R.id.bcm_entrance_des1);

        layout2 = (LinearLayout) v.findViewById(R.id.bcm_entrance_layout2);
        icon2 = (ImageView) v.findViewById(R.id.bcm_entrance_icon2);
        des2 = (TextView) v.findViewById(R.id.bcm_entrance_des2);

        layout3 = (LinearLayout) v.findViewById(R.id.bcm_entrance_layout3);
        icon3 = (ImageView) v.findViewById(R.id.bcm_entrance_icon3);
        des3 = (TextView) v.findViewById(R.id.bcm_entrance_des3);

        layout4 = (LinearLayout) v.findViewById(R.id.bcm_entrance_layout4);
        icon4 = (ImageView) v.findViewById(R.id.bcm_entrance_icon4);
        des4 = (TextView) v.findViewById(R.id.bcm_entrance_des4);
    }

    @Override
    protected void fillView() {

        // Entries 0 to 2 are read with no size check, so the list needs at least three entries.
        // With only two, get(2) throws IndexOutOfBoundsException.
        onClick(entranceTO.list.get(0), layout1, icon1, des1);
        onClick(entranceTO.list.get(1), layout2, icon2, des2);
        onClick(entranceTO.list.get(2), layout3, icon3, des3);
        // Entries past the fourth are ignored, so a list of six fills four slots.
        if (entranceTO.list.size() > 3) {
            layout4.setVisibility(View.VISIBLE);
            onClick(entranceTO.list.get(3), layout4, icon4, des4);
        } else {
            layout4.setVisibility(View.GONE);
        }


    }

    /**
     * Binds one slot. It captures the item in a final parameter for the click listener, sets the
     * label from the item's name and loads the icon from its URL.
     */
    private void onClick(final BookItem item, LinearLayout layout, ImageView icon, TextView des) {
        layout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                BookCityOnClickDispatcher.dispatch(mActivity, item);
            }
        });
        des.setText(item.name);
        ImageLoader.loadDefault(icon, item.iconUrl);
    }

}
