/*
 * A toolbar of five text items inflated from a layout, where AbsToolbar provides item lookup by
 * index and this class applies styling and one selected highlight across the items. init inflates
 * the layout and sets the background selector before handing over to AbsToolbar.init.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.base.R;

public class TextToolbar  extends  AbsToolbar{

	public TextToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TextToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs,defStyle);
	}
	
	@Override
	protected  void init(Context context,AttributeSet attrs, int defStyle) {
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ctrl_text_toolbar, this,true);
		// This runs after inflation because setSelector looks up each item view, which must
		// already exist.
		setSelector(R.drawable.txt_toolbar_selector);
		super.init(context, attrs, defStyle);
	}

	@Override
	public int getmaxItemCount() {
		return 5;
	}
	
	/**
	 * Only the item whose index equals itemId is selected; an id outside 0..4 clears every item.
	 */
	public void setPressed(int itemId) {
		for(int i=0;i<getmaxItemCount();i++){
			(getItemView(i)).setSelected(itemId==i);
		}
		invalidate();
	}
	
	public int getPressedItem() {
		// Returns the first selected index, or -1 when none is selected; this reads back what
		// setPressed set.
		for(int i=0;i<getmaxItemCount();i++){
			if((getItemView(i)).isSelected()){
				return i;
			}
		}
		return -1;
	}
	
	public void setTextSize(float pixels) {
		for(int i=0;i<getmaxItemCount();i++){
			TextView textView = (TextView) getItemView(i);
			// The value is applied in SP units, so it scales with the user's font setting.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixels);
		}
	}
	
	@Override
	public void setSelector(int selector) {
		for(int i=0;i<getmaxItemCount();i++){
			TextView textView = (TextView) getItemView(i);
			textView.setBackgroundResource(selector);
		}
	}
	
	public void setTextColor(int color){
		int childCount=getmaxItemCount();
		for(int i=0;i<childCount;i++){
			TextView textView= (TextView) getItemView(i);
			if(textView!=null){
				textView.setTextColor(color);
			}
		}
	}
}
