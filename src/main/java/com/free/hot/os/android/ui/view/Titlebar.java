/*
 * A RelativeLayout that builds its children in code instead of inflating a layout: a centred title
 * text and a 48 dp square more button pinned to the right edge and centred vertically. Both
 * children carry resource ids. setTitle and setMenuActionClick only forward to those children.
 */
package com.free.hot.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.R;

/** The legacy bookshelf's title bar: its title and the more (menu) button at the right. */
public class Titlebar extends RelativeLayout {
    private TextView titleView;
    private ImageView moreBtn;

    public Titlebar(Context context) {
        this(context, null);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // At least 48 dp tall, the same as the square button, so the bar is never shorter than the
        // button.
        setMinimumHeight((int) (48 * density));
        titleView = new TextView(context);
        titleView.setId(R.id.local_titlebar_title);
        titleView.setText(R.string.local_shelf_title);
        // The one-argument setTextSize takes scaled pixels, so the title follows the user's
        // font-size setting.
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(CENTER_IN_PARENT);
        addView(titleView, tp);
        moreBtn = new ImageView(context);
        moreBtn.setId(R.id.local_titlebar_more);
        moreBtn.setScaleType(ImageView.ScaleType.CENTER);
        moreBtn.setImageResource(R.drawable.liebiao_selector);
        LayoutParams mp = new LayoutParams((int) (48 * density), (int) (48 * density));
        mp.addRule(ALIGN_PARENT_RIGHT);
        mp.addRule(CENTER_VERTICAL);
        addView(moreBtn, mp);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** The listener of the more button. */
    public void setMenuActionClick(View.OnClickListener listener) {
        moreBtn.setOnClickListener(listener);
    }

    public ImageView getMoreBtn() {
        return moreBtn;
    }
}
