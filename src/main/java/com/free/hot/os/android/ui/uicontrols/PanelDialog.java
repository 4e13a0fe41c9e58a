/*
 * Wraps every content view in the shared dlg_base frame. Each setContentView variant first
 * installs that frame and then adds the given content to its panel FrameLayout, where it fills
 * both directions unless other params are passed. setTitle writes into the frame's title view
 * instead of the window title, so setContentView must run first.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.R;

public class PanelDialog extends Dialog
{

	public PanelDialog(Context context)
	{
		this(context, R.style.Theme_Dialog_Base);
	}

	public PanelDialog(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	public void setContentView(int layoutResId)
	{
		// Each call replaces the whole window content with a fresh frame, so only the latest
		// content remains.
		super.setContentView(R.layout.dlg_base);

		LayoutInflater inflateydo = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflateydo.inflate(layoutResId, null);

		addPanelView(content, null);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(R.layout.dlg_base);

		addPanelView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(R.layout.dlg_base);

		addPanelView(view, params);
	}

	protected void addPanelView(View view, ViewGroup.LayoutParams params)
	{
		FrameLayout panel = (FrameLayout) findViewById(R.id.panel);
		// Without params, the content fills the panel both ways.
		panel.addView(view, params == null ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT) : params);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(title);
	}

	@Override
	public void setTitle(int titleId)
	{
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(titleId);
	}

}
