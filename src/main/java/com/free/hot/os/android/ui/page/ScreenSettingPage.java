/*
 * Builds a scrollable screen-settings panel for the viewer with a brightness slider, a screen mode
 * chooser, a keep-screen-on toggle and a caption-bar toggle. initView inflates the layout,
 * attaches it to this view and fills each control from controller.setting.common before any
 * listener can react. Brightness drags are sent as QuickAdjustEvent objects through the
 * controller. The toggles and the mode dialog write the shared setting fields and apply the change
 * to the activity at once. The context passed in must be an Activity, because it is cast and kept
 * for window changes.
 */
package com.free.hot.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.R;
import com.free.hot.cache.QuickAdjustEvent;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;
import com.free.hot.os.android.ui.uicontrols.SeekBar2;
import com.free.hot.os.android.util.AndroidUtils;

/**
 * Screen settings panel: brightness slider, screen mode picker, keep-screen-on and caption-bar
 * toggles. Every change is written straight into controller.setting.common.
 */
public class ScreenSettingPage extends ScrollView implements android.view.View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar2 brightnessBar;

    private TextView screenModeDesc;
    private View screenModeView;
    private ToggleButton keepScreenOnToggle;
    private ToggleButton showCaptionBarToggle;
    private ViewerController controller;
    private Activity activity;

    private QuickAdjustEvent quickAdjustEvent;

    public ScreenSettingPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        // A single event is reused for every brightness move; only its type and value are
        // rewritten before each fire.
        quickAdjustEvent = new QuickAdjustEvent(controller, 0);
        quickAdjustEvent.effect = 49;
        initView(context);
    }

    protected void initView(Context context) {
        activity = (Activity) context;
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tmp_view = inflater.inflate(
                R.layout.page_screen_setting, null);
        tmp_view.findViewById(R.id.adjust_brightness).setOnClickListener(this);
        brightnessBar = (SeekBar2) tmp_view.findViewById(R.id.brightness);
        brightnessBar.setOnSeekBarChangeListener(this);
        brightnessBar.setKeyProgressIncrement(1);
        brightnessBar.setDispBaseValue(2);
        brightnessBar.setMax(98);
        // The slider holds the brightness percentage minus 2, so a reported brightness of 0.75
        // starts it at 73.
        brightnessBar.setProgress((int) (NetworkChecker.getBrightness((Activity) context) * 100) - 2);

        // The layout was inflated without a parent, so the this.findViewById lookups below find
        // their views only after this addView.
        addView(tmp_view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        screenModeDesc = (TextView) this
                .findViewById(R.id.screen_mode_desc);
        screenModeView = this.findViewById(R.id.screen_mode);
        screenModeView.setOnClickListener(this);

        Resources res = context.getResources();
        String[] screenModes = res.getStringArray(R.array.sys_set_common_screen_mode_title);
        // screenMode is stored 1-based while the array is 0-based, so mode 2 shows entry 1.
        if (screenModes != null && controller.setting.common.screenMode <= screenModes.length) {
            screenModeDesc.setText(screenModes[controller.setting.common.screenMode - 1]);
        }

        keepScreenOnToggle = (ToggleButton) this
                .findViewById(R.id.keep_screen_on);
        // keepScreenOn is stored as an int, and any nonzero value checks the toggle. Each toggle
        // is set before its listener is attached, so the initial state writes no setting and does
        // not touch the window.
        keepScreenOnToggle.setChecked(controller.setting.common.keepScreenOn != 0);
        keepScreenOnToggle.setOnCheckedChangeListener(this);

        showCaptionBarToggle = (ToggleButton) this
                .findViewById(R.id.show_sys_caption_bar);
        showCaptionBarToggle.setChecked(controller.setting.common.showSysCaption);
        showCaptionBarToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores programmatic changes such as the setProgress call in initView.
        if (fromUser) {
            if (seekBar == brightnessBar.getSeekBar()) {
                // 亮度
                quickAdjustEvent.type = 1;
                // Restores the offset of 2, so progress 73 sends a brightness value of 75.
                quickAdjustEvent.value = seekBar.getProgress() + 2;
                controller.fireQuickAdjustment(quickAdjustEvent);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (keepScreenOnToggle == buttonView) {
            // Stores the toggle as 1 or 0 and applies it to the activity right away.
            controller.setting.common.keepScreenOn = (isChecked ? 1 : 0);
            NetworkChecker.applyKeepScreenOn((Activity) getContext(), controller.setting.common.keepScreenOn);
        } else if (showCaptionBarToggle == buttonView) {
            controller.setting.common.showSysCaption = isChecked;
            // Hiding the caption bar adds FLAG_LAYOUT_IN_SCREEN and FLAG_LAYOUT_NO_LIMITS so the
            // window lays out over the whole screen, and showing it clears both flags again. In
            // both cases the checked state is then passed to AndroidUtils.setFullScreen.
            if (!isChecked) {
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            AndroidUtils.setFullScreen(activity, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.adjust_brightness) {
            brightnessBar.showNext();
        } else if (viewId == R.id.screen_mode) {
            final MessageDialog settingDialog = new MessageDialog(getContext());
            settingDialog.setTitle(R.string.sys_set_common_screen_mode);
            // The dialog preselects the stored mode, turned into a 0-based index.
            settingDialog.setSingleChoiceItems(R.array.sys_set_common_screen_mode_title,
                    controller.setting.common.screenMode - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Context context = getContext();
                            final Resources res = context.getResources();
                            String[] screenModes = res.getStringArray(R.array.sys_set_common_screen_mode_title);
                            // Turns the 0-based choice back into the 1-based setting, so picking
                            // the third entry stores 3. The label is updated only if the index
                            // lies inside the array.
                            controller.setting.common.screenMode = which + 1;
                            if (screenModes != null && which < screenModes.length) {
                                screenModeDesc.setText(screenModes[which]);
                            }
                            // The mode is applied through NetworkChecker using the value read from
                            // KJApplicationInfo.setting, and the dialog then closes on the first
                            // pick.
                            NetworkChecker.applyScreenMode((Activity) context, KJApplicationInfo.setting.common.screenMode);
                            dialog.dismiss();
                        }
                    });
            settingDialog.setNegativeButton(R.string.ok, null);
            settingDialog.clearDimFlags();
            settingDialog.show();
        }
    }
}
