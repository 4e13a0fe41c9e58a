/*
 * Collects pages, their layout params and their titles in three parallel lists; build then turns
 * them into a white column with equal-width tabs above a frame holding every page, only one of
 * them visible. Each tab carries its index as a tag, so a tap goes through onClick to selectPage,
 * which shows that page, hides the rest and recolours the tabs. The window is made full-width,
 * transparent and bottom-aligned, and closes on a touch outside.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's settings dialog: one or more setting pages under a row of tabs, one page shown at
 * a time, at the bottom of the screen. Pages are added with addPage, then build() makes the
 * dialog and show() / showAt(index) shows it on the first or the given page.
 */
public class SettingDialog extends Dialog implements View.OnClickListener {

    private static final int TAB_COLOR = 0xFF8A8A8A;
    private static final int TAB_SELECTED_COLOR = 0xFFD74738;

    private final Activity activity;
    /**
     * pages, pageParams and titles are filled together by addPage, so one index refers to the same
     * page in all three.
     */
    private final List<View> pages = new ArrayList<View>();
    private final List<FrameLayout.LayoutParams> pageParams = new ArrayList<FrameLayout.LayoutParams>();
    private final List<String> titles = new ArrayList<String>();
    /**
     * Empty until build, which clears and refills it; selectPage checks its size because it can
     * run before that.
     */
    private final List<TextView> tabs = new ArrayList<TextView>();
    private FrameLayout pageFrame;
    /**
     * Stays -1 until a page has been selected; getCurrentPage returns it unchanged.
     */
    private int current = -1;
    private Object tag;

    public SettingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Window features must be requested before content is set, which build does later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void addPage(View page, String title) {
        addPage(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT), title);
    }

    /**
     * Must be called before build, since a page added afterwards never reaches the frame or the
     * tab row.
     */
    public void addPage(View page, FrameLayout.LayoutParams params, String title) {
        pages.add(page);
        pageParams.add(params);
        titles.add(title);
    }

    /** Makes the tab row and the page area from the pages added. */
    public void build() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout tabRow = new LinearLayout(activity);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        tabs.clear();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(activity);
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setTag(Integer.valueOf(i));
            tab.setOnClickListener(this);
            // A width of 0 with weight 1 gives every tab the same share of the row.
            tabRow.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        root.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        pageFrame = new FrameLayout(activity);
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i);
            // All pages start hidden; selectPage(0) at the end of build reveals the first.
            page.setVisibility(View.GONE);
            pageFrame.addView(page, pageParams.get(i));
        }
        root.addView(pageFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // build must run only once: a second call would add the same page views to a new frame
        // while they still have a parent, which Android refuses with an exception.
        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        selectPage(0);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Shows the dialog on the page at index (0 is the first page added). */
    public void showAt(int index) {
        // An index outside the pages is ignored, so the dialog then opens on whichever page was
        // last shown.
        selectPage(index);
        show();
    }

    public int getCurrentPage() {
        return current;
    }

    private void selectPage(int index) {
        // An out-of-range index leaves current and every page's visibility unchanged.
        if (index < 0 || index >= pages.size()) {
            return;
        }
        current = index;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            if (i < tabs.size()) {
                tabs.get(i).setTextColor(i == index ? TAB_SELECTED_COLOR : TAB_COLOR);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the tab views carry Integer tags; other views are ignored.
        Object t = v.getTag();
        if (t instanceof Integer) {
            selectPage(((Integer) t).intValue());
        }
    }
}
