/*
 * A single callback taking the tapped view and an integer action, and returning whether it handled
 * the tap.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.view.View;

/**
 * Receives the taps of the reader's caption and bottom bars as an integer action id; answers
 * whether the tap was taken.
 */
public interface OnBarClickListener {

    boolean onBarClick(View view, int action);
}
