/*
 * Hosts a WIFIPage as the whole content view, forwarding resume and activity results to it and
 * releasing it when the activity finishes. Any click routed to onClick finishes the activity.
 */
package com.free.hot.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.free.hot.os.android.ui.page.WIFIPage;

public class WifiActivity extends BaseActivity implements View.OnClickListener {

    private WIFIPage wifiPage;


    @Override
    public void onResume() {
        super.onResume();
        // Assumes initContent has already created wifiPage.
        wifiPage.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void finish(){
        // The page is released before finishing. This assumes initContent has already created
        // wifiPage.
        wifiPage.release();
        super.finish();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // This reuses an existing page if initContent runs a second time.
        if(wifiPage == null){
            wifiPage = new WIFIPage(this);
        }
        setContentView(wifiPage, layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the page after the base class has handled them.
        wifiPage.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Going through finish() means the page is released first.
        this.finish();
    }
}
