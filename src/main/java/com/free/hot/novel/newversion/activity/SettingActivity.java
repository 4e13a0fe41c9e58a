/*
 * Builds the settings screen by appending SettingItemPage groups to a single LinearLayout: an
 * about group, an upgrade group and a debug group. Each group gets a list of SettingItemPageTO
 * titles and handles taps by position through an AdapterView.OnItemClickListener. The upgrade
 * entry runs an UpgradeDialog check anchored on the root view, and the debug entry opens
 * TestActivity.
 */
package com.free.hot.novel.newversion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.free.hot.novel.newversion.image.ActivityLauncher;
import com.free.hot.novel.newversion.ui.SettingAboutUsDialog;
import com.free.hot.novel.newversion.ui.SettingItemPage;
import com.free.hot.novel.newversion.ui.UpgradeDialog;
import com.free.hot.novel.newversion.ui.assist.SettingItemPageTO;
import com.ikan.novel.R;
import com.zh.base.thread.DeviceUtils;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.DebugUtils;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity {
    private LinearLayout settingContainer;
    /**
     * Root of the layout, kept so the upgrade dialog has a view to anchor to.
     */
    private View rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_setting);
        initViews();
    }
    private void initViews() {
        rootView = findViewById(R.id.nv_as_root);
        settingContainer = (LinearLayout) findViewById(R.id.nva_setting_layout);
        initTitle(R.id.nva_setting_title, getString(R.string.setting_title));
        initSettingItems();
    }
    /**
     * The order of these calls is the on-screen order of the groups, because each group's addView
     * appends to settingContainer.
     */
    private void initSettingItems() {
        addAboutItems();
        addUpgradeItem();
        addDebugItem();
    }

    /**
     * This group is built from the single about-us title; a tap at position 0 logs a settings
     * click and constructs SettingAboutUsDialog.
     */
    private void addAboutItems(){
        ArrayList<SettingItemPageTO> tos = new ArrayList<SettingItemPageTO>();
        tos.add(new SettingItemPageTO(getString(R.string.setting_about_us)));
        SettingItemPage item = new SettingItemPage(this, null, tos);
        item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position){
                    case 0:
                        Analytics.getInstance().trackSettingClick("");
                        new SettingAboutUsDialog(SettingActivity.this);
                        break;
                    case 1:
                        Analytics.getInstance().trackSettingClick("");
                        // The "from_activity" extra tells the feedback screen it was opened from
                        // settings.
                        Intent intent = new Intent(getBaseContext(), FeedbackActivity.class);
                        intent.putExtra("from_activity", "setting");
                        startActivity(intent);
                        break;
                    case 2:
                        Analytics.getInstance().trackSettingClick("");
                        DeviceUtils.openAppMarket(SettingActivity.this);
                        break;
                }
            }
        });
        settingContainer.addView(item);
    }

    private void addUpgradeItem(){
        ArrayList<SettingItemPageTO> tos = new ArrayList<SettingItemPageTO>();
        tos.add(new SettingItemPageTO(getString(R.string.setting_upgrade)));
        Analytics.getInstance().trackSettingClick("");
        SettingItemPage item = new SettingItemPage(this, null, tos);
        item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position){
                    case 0:
                        // A new UpgradeDialog is created on every tap, so each tap starts its own
                        // check against rootView.
                        final UpgradeDialog upgradeDialog = new UpgradeDialog(SettingActivity.this, null);
                        upgradeDialog.upgrade(false, true, rootView, new UpgradeDialog.NeedUpgradeListener() {
                            @Override
                            public void upgrade() {

                            }

                            @Override
                            public void failure() {

                            }
                        });
                        break;
                }
            }
        });
        settingContainer.addView(item);
    }

    private void addDebugItem() {
        ArrayList<SettingItemPageTO> tos = new ArrayList<SettingItemPageTO>();
        // The title is added only when DebugUtils.isDebug() is true; otherwise the group is still
        // appended, but with an empty list.
        if(DebugUtils.isDebug()){
            //测试用界面
            tos.add(new SettingItemPageTO(""));
        }
        SettingItemPage item = new SettingItemPage(this, null, tos);
        item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position){
                    case 0:
                        // TestActivity is started through ActivityLauncher rather than by calling
                        // startActivity directly.
                        ActivityLauncher.start(SettingActivity.this, new Intent(SettingActivity.this, TestActivity.class));
                        break;
                }
            }
        });
        settingContainer.addView(item);
    }
}
