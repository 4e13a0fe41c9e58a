package com.free.hot.os.android.ui.page;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;

/**
 * A page screen shown inside a host activity (one of a chain: each page knows the page it was
 * opened from). It gives its title and receives the activity results of what it starts.
 */
public abstract class XBasePage extends LinearLayout {

    protected XBasePage parentPage;

    public XBasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public XBasePage(Context context, XBasePage parentPage) {
        super(context);
        this.parentPage = parentPage;
        setOrientation(VERTICAL);
    }

    public XBasePage getParentPage() {
        return parentPage;
    }

    /** The title the host shows for this page. */
    public abstract String getPageTitle();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Shows the error's message, or its code when it has none. */
    protected void showErr(Context context, NBSError error) {
        if (error == null) {
            return;
        }
        String msg = error.errMsg;
        ToastUtil2.show(context, msg != null && msg.length() > 0 ? msg : String.valueOf(error.errCode));
    }
}
