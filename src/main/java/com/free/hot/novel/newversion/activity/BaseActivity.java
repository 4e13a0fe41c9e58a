/*
 * Subclasses call initTitle after setting their content view. Before that, the lookup finds
 * nothing and initTitle does nothing. exitActivity is the shared way to close a screen.
 */
package com.free.hot.novel.newversion.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ikan.novel.R;

/**
 * Base of the newer screens: a title bar with a back button, and leaving the screen.
 */
public class BaseActivity extends Activity {

    /**
     * Sets the title text of the title bar included under titleLayoutId (layout nv_layout_title)
     * and makes its back button leave the screen.
     */
    protected void initTitle(int titleLayoutId, String title) {
        View titleLayout = findViewById(titleLayoutId);
        if (titleLayout == null) {
            return;
        }
        TextView titleText = (TextView) titleLayout.findViewById(R.id.nv_lt_title);
        if (titleText != null) {
            titleText.setText(title);
        }
        View back = titleLayout.findViewById(R.id.nv_lt_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitActivity();
                }
            });
        }
    }

    /** Leaves the screen. */
    protected void exitActivity() {
        // The isFinishing check skips a second finish when the back button is tapped again while
        // the screen is already closing.
        if (!isFinishing()) {
            finish();
        }
    }
}
