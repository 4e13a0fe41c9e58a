package com.free.hot.accountsystem.callback;

import android.view.View;

import com.free.hot.novel.newversion.ui.bookcity.bean.CategoryTitleBean;

import java.util.List;

public interface CategoryCallback {
    void onLoaded(List<CategoryTitleBean> data, View errorView, View contentView);

    void onFailure();
}
