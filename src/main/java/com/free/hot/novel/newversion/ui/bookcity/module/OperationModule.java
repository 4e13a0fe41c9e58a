/*
 * Renders an operations block: an optional bold title row with a "more" link, and a grid of items
 * from the module's list. initView does all the binding from the OperationTO cast in initData. A
 * tap on "more" sends the footer object to BookCityOnClickDispatcher, and a tap on a grid cell
 * sends the list entry at that position.
 */
package com.free.hot.novel.newversion.ui.bookcity.module;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.free.hot.novel.newversion.ui.LineGridViewForScrollView;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.adapter.OperationAdapter;
import com.free.hot.novel.newversion.ui.bookcity.to.OperationTO;
import com.ikan.novel.R;
import com.zh.base.module.ModuleData;

public class OperationModule extends BaseModule {

    private OperationAdapter mAdapter;
    private OperationTO operationTO;

    public OperationModule(Activity activity, ModuleData moduleData) {
        super(activity, moduleData);
    }

    @Override
    protected int inflaterViewResId() {
        return R.layout.book_city_module_operation;
    }

    @Override
    protected void initData(ModuleData moduleData) {
        operationTO = (OperationTO) moduleData;
    }

    @Override
    protected void initView(View v) {
        View titleLayout = v.findViewById(R.id.bcm_operation_title_layout);
        TextView title = (TextView) v.findViewById(R.id.bcm_operation_title);
        TextView more = (TextView) v.findViewById(R.id.bcm_operation_more);
        title.getPaint().setFakeBoldText(true);
        title.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // "more" is considered only when the title has a name. Without one the whole title row is
        // hidden and "more" keeps its layout-file visibility.
        if (operationTO.titleTO!=null
                && !TextUtils.isEmpty(operationTO.titleTO.name)) {
            titleLayout.setVisibility(View.VISIBLE);
            title.setText(operationTO.titleTO.name);
            if (operationTO.footTO!=null
                    && !TextUtils.isEmpty(operationTO.footTO.name)) {
                more.setVisibility(View.VISIBLE);
                more.setText(operationTO.footTO.name);
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other book-city modules, this footer tap dispatches without
                        // calling report first.
                        BookCityOnClickDispatcher.dispatch(mActivity, operationTO.footTO);
                    }
                });
            }else{
                more.setVisibility(View.GONE);
            }
        }else{
            titleLayout.setVisibility(View.GONE);
        }
        LineGridViewForScrollView gv = (LineGridViewForScrollView) v.findViewById(R.id.bcm_gv);

        mAdapter = new OperationAdapter(operationTO.list, mActivity);
        gv.setAdapter(mAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes operationTO.list directly, so the grid cells must follow that
                // list's order.
                BookCityOnClickDispatcher.dispatch(mActivity, operationTO.list.get(position));
            }
        });
        mAdapter.changeBookList(operationTO.list);
        mAdapter.notifyDataSetChanged();
    }

}
