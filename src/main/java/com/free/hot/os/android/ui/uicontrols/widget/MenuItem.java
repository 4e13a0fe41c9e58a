/*
 * A plain holder for a menu entry's text and its new-badge flag.
 */
package com.free.hot.os.android.ui.uicontrols.widget;

/**
 * One entry of a popup menu: its text and whether it is marked as new.
 */
public class MenuItem {
	public CharSequence text;
	public boolean showNewIcon;
}
