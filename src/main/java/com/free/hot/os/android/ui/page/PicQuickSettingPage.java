/*
 * Builds a vertical quick-adjust panel with a zoom slider and a brightness slider, and turns user
 * drags into QuickAdjustEvent objects sent through ViewerController.fireQuickAdjustment. The
 * constructor stores the controller and prepares one shared event before initView runs, because
 * initView reads the controller's document type and the listener reuses that event. Zoom is
 * offered only for document type 3, where the slider starts from the PdfDocument scale; for other
 * types its panel and divider are hidden. Both sliders hold their value minus 2, and the offset is
 * added back when an event is sent.
 */
package com.free.hot.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.base.R;
import com.free.hot.cache.PdfDocument;
import com.free.hot.cache.QuickAdjustEvent;
import com.free.hot.cache.ViewerController;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.SeekBar2;

public class PicQuickSettingPage extends LinearLayout implements android.view.View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private SeekBar2 zoomSeekBar;

    private SeekBar2 brightnessSeekBar;
    private ViewerController controller;

    private QuickAdjustEvent quickAdjustEvent;

    public PicQuickSettingPage(Context context, ViewerController controller) {
        super(context);
        this.controller = controller;
        // One event object is created here and changed on every slider move, so its type and value
        // are set again before each fire while the effect stays at 49.
        quickAdjustEvent = new QuickAdjustEvent(controller, 0);
        quickAdjustEvent.effect = 49;
        initView(context);
    }

    protected void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params;
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tmp_view = inflater.inflate(R.layout.page_pic_quick_setting, null);
        zoomSeekBar = (SeekBar2) tmp_view.findViewById(R.id.zoom_scale);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        zoomSeekBar.setKeyProgressIncrement(1);
        zoomSeekBar.setDispBaseValue(2);
        // Range 0..48 plus the offset of 2 covers scales 0.2 to 5.0 in tenths; for example, a
        // scale of 1.0 gives progress (int)(10.0) - 2 = 8.
        zoomSeekBar.setMax(48);

        PdfDocument doc;
        switch (controller.getDocType()) {
        case 3:
            doc = (PdfDocument) controller.doc;
            zoomSeekBar.setProgress((int) (doc.getScale() * 10) - 2);
            break;
        default:
            tmp_view.findViewById(R.id.scale_panel).setVisibility(View.GONE);
            tmp_view.findViewById(R.id.divider).setVisibility(View.GONE);
            break;
        }

        brightnessSeekBar = (SeekBar2) tmp_view.findViewById(R.id.brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setKeyProgressIncrement(1);
        brightnessSeekBar.setDispBaseValue(2);
        // Range 0..98 with the offset of 2 covers brightness percentages 2..100, so a reported
        // brightness of 0.5 gives progress 50 - 2 = 48. The context must be an Activity or this
        // cast throws.
        brightnessSeekBar.setMax(98);
        brightnessSeekBar.setProgress((int) (NetworkChecker.getBrightness((Activity) context) * 100) - 2);

        // adjust zoom_scale
        tmp_view.findViewById(R.id.adjust_scale).setOnClickListener(this);
        tmp_view.findViewById(R.id.adjust_brightness).setOnClickListener(this);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(tmp_view, params);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags send events, so the setProgress calls in initView trigger no adjustment.
        if (fromUser) {
            if (seekBar == zoomSeekBar.getSeekBar()) {
                switch (controller.getDocType()) {
                case 3:
                    // zoom scale
                    quickAdjustEvent.type = 3;
                    // Reverses the initView mapping and scales by ten: progress 8 gives 8 * 10 +
                    // 20 = 100, which is the scale 1.0 times 100.
                    quickAdjustEvent.value = (int) (seekBar.getProgress() * 10 + 20.0F);
                    controller.fireQuickAdjustment(quickAdjustEvent);
                    break;
                default:
                    break;
                }
            } else if (seekBar == brightnessSeekBar.getSeekBar()) {
                // 亮度
                quickAdjustEvent.type = 1;
                // Adds back the offset of 2, so progress 48 sends 50.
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
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.adjust_scale) {
            zoomSeekBar.showNext();
        } else if (viewId == R.id.adjust_brightness) {
            brightnessSeekBar.showNext();
        }
    }
}
