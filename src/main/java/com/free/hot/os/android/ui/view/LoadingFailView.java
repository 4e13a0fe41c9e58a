/*
 * Shows a load-failure message with a reload button, inflated directly into this LinearLayout.
 * Clicks on the button are forwarded to whichever listener setOnReloadClickListener last stored.
 * applyTheme recolors the text and the button text, and sets the button background, for day or
 * night.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.zh.base.thread.MainHandler;

/**
 * @desc 章节加载失败
 */
public class LoadingFailView extends LinearLayout{
    private TextView failText;
    private Button reloadButton;
    private Context context;
    /**
     * May be set or replaced after construction; while it is null, reload taps do nothing.
     */
    private OnClickListener reloadListener;

    public LoadingFailView(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public void setOnReloadClickListener(OnClickListener listener) {
        reloadListener = listener;
    }

    private void initViews() {
        LayoutInflater inflate = LayoutInflater.from(context);
        // Passing this as the root attaches the layout to this view, so the returned view is this
        // LinearLayout and the lookups search its children.
        View view = inflate.inflate(R.layout.loading_fail_layout, this);
        failText = (TextView) view.findViewById(R.id.layout_lf_tv);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);

        // The button's own listener is set once and reads reloadListener at click time, which is
        // what lets the listener change later.
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onClick(v);
                }
            }
        });
    }

    public void applyTheme(boolean isDay) {
        if (isDay) {
            failText.setTextColor(getResources().getColor(
                    R.color.model_day_nv_chapter_failed_tv));
            reloadButton.setTextColor(getResources().getColor(
                    R.color.model_day_nv_chapter_buy_main));
            MainHandler.setBackground(reloadButton, getResources().getDrawable(
                    R.drawable.model_day_reader_btn_bg));
        } else {
            failText.setTextColor(getResources().getColor(
                    R.color.model_night_nv_chapter_failed_tv));
            reloadButton.setTextColor(getResources().getColor(
                    R.color.model_night_nv_chapter_buy_main));
            MainHandler.setBackground(reloadButton, getResources().getDrawable(
                    R.drawable.model_night_reader_btn_bg));
        }
    }
}
