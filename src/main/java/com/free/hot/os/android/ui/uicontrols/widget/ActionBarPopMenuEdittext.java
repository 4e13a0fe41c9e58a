/*
 * An EditText with nothing added: all three constructors pass straight through, and the attribute
 * forms let layout XML inflate it with its styles.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The account and password input fields of the login screens.
 */
public class ActionBarPopMenuEdittext extends EditText {

	public ActionBarPopMenuEdittext(Context context) {
		super(context);
	}

	public ActionBarPopMenuEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionBarPopMenuEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
