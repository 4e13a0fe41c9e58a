/*
 * Builds the reader's bottom toolbar. It inflates the layout, sends each button click to an
 * OnBarClickListener as a numeric action code, and slides the bar in and out with translate
 * animations. The bar also hosts a font panel and a theme panel inside its center layout. Both
 * panels need the viewer, so setViewer creates them; the panel show and query methods do nothing
 * or return false before then, but hide uses the panels directly. Two text overlays share the bar:
 * a chapter label and a message toast that a posted task hides after two seconds.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.base.R;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.QuickAdjustEvent;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.service.ReadingService;
import com.zh.base.thread.MainHandler;

import java.util.List;

public class KReaderBottomNew extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener, ViewSwitcher.ViewFactory {

    protected View chargeListView;
    protected View setFontView;
    protected View styleView;
    protected View orderDownView;
    protected ImageSwitcher nightModeSwitcher;
    protected AndroidKJViewer viewer;
    protected OnBarClickListener eventListener;
    protected QuickAdjustEvent viewerEvent;
    protected Context context;
    protected TextView toastView;
    protected TextView chapterToastView;
    protected SeekBar seekBar;
    /**
     * Created on the first show and reused afterwards, so its start offset is fixed by the
     * layoutHeight seen at that moment.
     */
    private TranslateAnimation showAnimation = null;
    private TranslateAnimation hideAnimation = null;
    /**
     * Measured once, in initViews, before any real layout pass. A result of 0 makes both
     * animations fall back to a 200 px offset.
     */
    private int layoutHeight;
    private KReaderSetFont fontPanel;
    private KReaderSetTheme themePanel;
    protected OnFunListener funListener;
    protected LinearLayout centerLayout;
    protected TextView nextPageView;
    protected TextView prePageView;
    protected List<Bookmark2> chapters;
    /**
     * Posted by showToast. showToast removes any pending copy first, so only the most recent
     * message schedules the hide.
     */
    private Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            toastView.setVisibility(View.GONE);
        }
    };

    /**
     * Builds a quick-adjust event of type 17 for this viewer and then creates the panels. Each
     * call appends another font and theme pair to centerLayout, because initPanels always adds new
     * views. Must run before hide, which touches the panels without a null check.
     */
    public void setViewer(AndroidKJViewer viewer) {
        this.viewer = viewer;
        this.viewerEvent = new QuickAdjustEvent(viewer, 0);
        this.viewerEvent.type = 17;
        initPanels();
    }

    public void setOnEventListener(OnBarClickListener l) {
        this.eventListener = l;
    }

    public KReaderBottomNew(Context context) {
        super(context);
        initViews(context);
    }

    public KReaderBottomNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    protected void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this FrameLayout, and the
        // returned view is this layout itself.
        View view = inflater.inflate(R.layout.kr_bottom_new_layout, this, true);

        centerLayout = (LinearLayout) view.findViewById(R.id.kr_bnl_center_layout);
        nightModeSwitcher = (ImageSwitcher) view.findViewById(R.id.kr_img_night_mode);
        prePageView = (TextView) view.findViewById(R.id.kr_btn_pre_page);
        seekBar = (SeekBar) view.findViewById(R.id.kr_sb_seek_bar);
        chapterToastView = (TextView) view.findViewById(R.id.page_fmn_chapter_toast);
        toastView = (TextView) view.findViewById(R.id.page_fmn_toast);
        nextPageView = (TextView) view.findViewById(R.id.kr_btn_next_page);
        chargeListView = view.findViewById(R.id.kr_ll_charge_list);
        setFontView = view.findViewById(R.id.kr_ll_set_font);
        styleView = view.findViewById(R.id.kr_ll_style);
        orderDownView = view.findViewById(R.id.kr_ll_order_down);

        LinearLayout mLreset = (LinearLayout) view.findViewById(R.id.kr_ll_more_set);
        LinearLayout mLSearchAll = (LinearLayout) view.findViewById(R.id.kr_ll_search_all);
        LinearLayout mLshowSet = (LinearLayout) view.findViewById(R.id.kr_ll_show_set);
        LinearLayout mLscreenOr = (LinearLayout) view.findViewById(R.id.kr_ll_srceen_or);

        // These four entries start hidden but still get click listeners below, so they respond as
        // soon as something makes them visible.
        mLSearchAll.setVisibility(GONE);
        mLshowSet.setVisibility(GONE);
        mLreset.setVisibility(GONE);
        mLscreenOr.setVisibility(GONE);

        mLscreenOr.setOnClickListener(this);
        mLshowSet.setOnClickListener(this);
        nightModeSwitcher.setOnClickListener(this);
        prePageView.setOnClickListener(this);
        nextPageView.setOnClickListener(this);
        chargeListView.setOnClickListener(this);
        setFontView.setOnClickListener(this);
        styleView.setOnClickListener(this);
        orderDownView.setOnClickListener(this);
        mLreset.setOnClickListener(this);
        mLSearchAll.setOnClickListener(this);

        // The factory must be set before setImageResource, because ImageSwitcher builds its two
        // child ImageViews through makeView and has nothing to draw into without them.
        nightModeSwitcher.setFactory(this);
        nightModeSwitcher.setImageResource(R.drawable.icon_nightmode);
        nightModeSwitcher.setInAnimation(AnimationUtils.loadAnimation(context,
                R.anim.fade_in));
        nightModeSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context,
                R.anim.fade_out));
        // Measures at construction so show and hide know how far to slide the bar.
        getLayoutHeight();
    }

    /**
     * Relabels the previous and next buttons when the document has no chapter marks, its doc type
     * is not 2 or 4, and its format is not KOT. Doc type 3 gets shrink and enlarge labels ("缩小",
     * "放大"); every other type gets previous chapter and next chapter. Any exception, for example
     * when no viewer is set, is swallowed and leaves the labels as they were.
     */
    private void updatePageButtons() {
        try {
            float percent = 0f;
            if (viewer != null && viewer.doc != null) {
                percent = viewer.doc.getProgress();
            }
            System.out.println(percent);
            int position = (int) (percent * 10000);
            chapters = viewer.doc.getMarkList();
            if ((chapters == null || chapters.isEmpty())
                    && viewer.getDocType() != 2
                    && viewer.getDocType() != 4
                    && !viewer.isFormat("KOT")) {
                if (viewer.getDocType() == 3) {
                    prePageView.setText("缩小");
                    nextPageView.setText("放大");
                } else {
                    prePageView.setText("上一章");
                    nextPageView.setText("下一章");
                }
            }
        } catch (Exception ex) {

        }
    }

    public void setShowBookType(int type) {
    }

    /**
     * UNSPECIFIED specs with size 0 let the bar report the height its content wants, without any
     * parent constraint, before it has been laid out.
     */
    private void getLayoutHeight() {
        int w = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        measure(w, h);
        layoutHeight = getMeasuredHeight();
    }

    /**
     * Refreshes the button labels first, then slides the bar up from layoutHeight (or 200) to 0
     * over 300 ms. Setting VISIBLE right after starting lets the animation run while the bar is
     * drawn.
     */
    public void show() {
        updatePageButtons();
        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(0f, 0f,
                    layoutHeight == 0 ? 200f : layoutHeight, 0f);
            showAnimation.setDuration(300);
            showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        setAnimation(showAnimation);
        showAnimation.start();
        setVisibility(View.VISIBLE);
    }

    /**
     * Slides down over only 50 ms and also closes both panels, so the next show starts with
     * neither panel open.
     */
    public void hide() {
        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(0f, 0f, 0f,
                    layoutHeight == 0 ? 200f : layoutHeight);
            hideAnimation.setDuration(50);
            hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        setAnimation(hideAnimation);
        hideAnimation.start();
        setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        themePanel.setVisibility(View.GONE);
    }

    /**
     * Sends each known view id to eventListener with its own action code, for example the
     * night-mode switcher gives 11, previous page 14 and next page 13. The style entry calls
     * ReadingService before forwarding. eventListener must be set before the first click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kr_ll_charge_list) {
            eventListener.onBarClick(v, 4);

        } else if (id == R.id.kr_ll_order_down) {
            eventListener.onBarClick(v, 2);

        } else if (id == R.id.kr_img_night_mode) {
            eventListener.onBarClick(v, 11);

        } else if (id == R.id.kr_btn_pre_page) {
            eventListener.onBarClick(v, 14);

        } else if (id == R.id.kr_btn_next_page) {
            eventListener.onBarClick(v, 13);

        } else if (id == R.id.kr_ll_set_font) {
            eventListener.onBarClick(v, 15);

        } else if (id == R.id.kr_ll_style) {
            ReadingService.onStyleClick();
            eventListener.onBarClick(v, 16);

        } else if (id == R.id.kr_ll_more_set) {
            eventListener.onBarClick(v, 17);

        } else if (id == R.id.kr_ll_search_all) {
            eventListener.onBarClick(v, 6);

        } else if (id == R.id.kr_ll_srceen_or) {
            eventListener.onBarClick(v, 19);

        } else if (id == R.id.kr_ll_show_set) {
            eventListener.onBarClick(v, 20);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.kr_ll_charge_list) {
            eventListener.onBarClick(v, 4);
            return true;
        } else if (id == R.id.kr_ll_order_down) {
        }

        return true;
    }

    @Override
    public View makeView() {
        ImageView iv = new ImageView(context);

        return iv;
    }

    /**
     * true shows the night-mode icon and false the day-mode icon. It then notifies funListener, if
     * one is set, and refreshes the theme panel so its colors follow the new mode.
     */
    public void setnightModel(boolean now) {
        if (now) {
            nightModeSwitcher.setImageResource(R.drawable.icon_nightmode);
        } else {
            nightModeSwitcher.setImageResource(R.drawable.icon_daymode);
        }

        if (funListener != null) {
            funListener.onNightModeChanged(now);
        }
        refreshTheme();
    }

    /**
     * Only makes the order-down entry visible.
     */
    public void showOrderDown(long docId, int chapterIndex) {
        if (orderDownView != null) {
            orderDownView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnFunListener {
        public void onNightModeChanged(boolean isNight);

        public void onAction(int type, int cmd);
    }

    /**
     * The chapter label and the message toast share the same spot, so showing one hides the other.
     * hideChapterToast uses INVISIBLE, which keeps the label's layout space.
     */
    protected void showChapterToast(String chapter) {
        chapterToastView.setVisibility(View.VISIBLE);
        toastView.setVisibility(View.GONE);
        chapterToastView.setText(chapter);
    }

    protected void hideChapterToast() {
        chapterToastView.setVisibility(View.INVISIBLE);
    }

    public void setOnFunListener(OnFunListener l) {
        this.funListener = l;
    }

    /**
     * Both panels start GONE and are appended after the existing children of centerLayout. The
     * font panel reads the viewer's settings in its constructor, so the viewer must already be
     * assigned.
     */
    private void initPanels() {
        fontPanel = new KReaderSetFont(context, viewer);
        fontPanel.setVisibility(View.GONE);
        centerLayout.addView(fontPanel);

        themePanel = new KReaderSetTheme(context);
        themePanel.setKJViewer(viewer);
        themePanel.setVisibility(View.GONE);
        centerLayout.addView(themePanel);
    }

    public void refreshTheme() {
        if (themePanel != null) {
            themePanel.refreshTheme();
        }
    }

    /**
     * The font and theme panels are mutually exclusive: opening one hides the other.
     */
    public void showFontPanel() {
        if (fontPanel != null) {
            fontPanel.setVisibility(View.VISIBLE);
            themePanel.setVisibility(View.GONE);
        }
    }

    public void showThemePanel() {

        if (themePanel != null) {
            fontPanel.setVisibility(View.GONE);
            themePanel.setVisibility(View.VISIBLE);
        }
    }
    /**
     * isShown also requires every ancestor to be visible, so this returns false while the bar
     * itself is hidden, even if the panel is set to VISIBLE.
     */
    public boolean isFontPanelShown() {
        if (fontPanel == null) {
            return false;
        }

        return fontPanel.isShown();
    }

    public boolean isThemePanelShown() {
        if (themePanel == null) {
            return false;
        }

        return themePanel.isShown();
    }


    /**
     * A null or empty message is ignored. Otherwise the toast replaces the chapter label and the
     * hide timer restarts at 2000 ms; for example, two messages one second apart keep the second
     * one on screen for a full two seconds.
     */
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            chapterToastView.setVisibility(View.INVISIBLE);
            toastView.setVisibility(View.VISIBLE);
            toastView.setText(message);
            MainHandler.getInstance().removeCallbacks(hideToastTask);
            MainHandler.getInstance().postDelayed(hideToastTask, 2000);
        }
    }
}
