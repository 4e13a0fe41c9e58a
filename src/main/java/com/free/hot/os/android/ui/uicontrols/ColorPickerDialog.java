/*
 * Shows a color picker inside the PanelDialog frame. The starting color fills the old-color panel
 * and seeds the picker, and every picker change is copied into the new-color panel through
 * onColorChanged. Tapping either panel closes the dialog, but only a tap on the new-color panel
 * reports its color to the registered ColorChangeListener. Tapping the old panel dismisses without
 * reporting anything.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.base.R;

public class ColorPickerDialog extends PanelDialog implements View.OnClickListener, ColorPickerView.OnColorChangedListener
{

	private ColorPickerView colorPickerView;
	private ColorPickerPanelView oldColorPanel;
	private ColorPickerPanelView newColorPanel;
	private ColorChangeListener changeListener;

	public ColorPickerDialog(Context context, int col)
	{
		super(context);

		initWindow(col);

	}

	private void initWindow(int color)
	{
		// Requests a 32-bit RGBA window surface before the views are inflated.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		initViews(color);
	}

	private void initViews(int color)
	{

		LayoutInflater inflateydo = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflateydo.inflate(R.layout.dlg_color_picker, null);
		// This goes through PanelDialog.setContentView(View), so the inflated layout is placed
		// inside the dlg_base frame.
		setContentView(content);

		colorPickerView = (ColorPickerView) content.findViewById(R.id.color_picker_view);
		oldColorPanel = (ColorPickerPanelView) content.findViewById(R.id.old_color_panel);
		newColorPanel = (ColorPickerPanelView) content.findViewById(R.id.new_color_panel);

		((LinearLayout) oldColorPanel.getParent()).setPadding(
				Math.round(colorPickerView.getDrawingOffset()),
				0,
				Math.round(colorPickerView.getDrawingOffset()),
				0);

		oldColorPanel.setOnClickListener(this);
		newColorPanel.setOnClickListener(this);
		colorPickerView.setOnColorChangedListener(this);
		oldColorPanel.setColor(color);
		colorPickerView.setColor(color, true);

	}

	@Override
	public void onColorChanged(int color)
	{
		newColorPanel.setColor(color);
	}

	public void setAlphaVisible(boolean visible)
	{
		colorPickerView.setAlphaSliderVisible(visible);
	}

	public void setChangeListener(ColorChangeListener l)
	{
		changeListener = l;
	}

	public void onClick(View v)
	{
		int id = v.getId();
		// Only the new-color panel reports, and only when a listener is set; every click still
		// ends in dismiss().
		if (id != R.id.old_color_panel && id == R.id.new_color_panel && changeListener != null)
		{
			changeListener.onColorChanged(newColorPanel.getColor());
		}
		dismiss();
	}

	public interface ColorChangeListener
	{
		void onColorChanged(int color);
	}

}
