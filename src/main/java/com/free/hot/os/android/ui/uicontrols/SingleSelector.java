/*
 * A clickable row built in code from a label and a value text that opens a MessageDialog of
 * single-choice items when tapped. The items array and selectedIndex are shared between the row
 * and the dialog. setSelect shows the chosen item's text, or the placeholder "请选择" when the index
 * is out of range or there are no items. A choice in the dialog goes through setSelect before the
 * optional SelectListener is told. The singleline XML attribute, read before init, picks a
 * horizontal or vertical layout and whether the value wraps.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;

public class SingleSelector extends LinearLayout implements View.OnClickListener {
	private TextView labelView;
	private TextView valueView;
	private CharSequence items[];
	private int selectedIndex=0;
	private String title;
	private Context context;
	
	private boolean singleLine=true;
	public SingleSelector(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	public SingleSelector(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		readAttributes(attrs);
		init();
	}
	
	public SingleSelector(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs);
		this.context=context;
		readAttributes(attrs);
		init();
	}

	/**
	 * Has to run before init, because init reads singleLine for the orientation and for the value
	 * text.
	 */
	private void readAttributes(AttributeSet attrs) {
		  TypedArray array = context.obtainStyledAttributes(attrs,
			        R.styleable.SingleSelector);
	    singleLine = array.getBoolean(R.styleable.SingleSelector_singleline, true);
	    array.recycle();
	}

	private void init() {
		// The row listens to its own clicks, so a tap anywhere on it opens the dialog.
		setOnClickListener(this);
		setOrientation(singleLine?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.lfy_shape_free_vip_selector);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int textSize=15;
		
		// 8dp converted to pixels for the current density, e.g. 16px at density 2.0; it is used as
		// the gap before the arrow.
		int padding=(int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
		
		
		// The control starts out GONE and stays hidden until a caller changes its visibility.
		setVisibility(View.GONE);
		labelView=new TextView(context);
		labelView.setTextColor(0xff505050);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		labelView.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams lp1=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp1.gravity=Gravity.CENTER_VERTICAL;
		labelView.setLayoutParams(lp1);
		addView(labelView);
		
		valueView=new TextView(context);
		valueView.setSingleLine(singleLine);
		valueView.setTextColor(0xff505050);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
		LayoutParams lp2=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp1.gravity=Gravity.CENTER_VERTICAL;
		// Weight 1 gives the value the space left after the label, which pushes the arrow drawable
		// to the far edge.
		lp2.weight=1;
		valueView.setLayoutParams(lp2);
		valueView.setGravity(Gravity.CENTER_VERTICAL);
		
		valueView.setPadding(0, 0, padding, 0);
		valueView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ctrl_menu_arrow, 0);
		addView(valueView);
		// items is still null at this point, so the placeholder is shown.
		setSelect(0);
	}

	public void setSelect(int index) {
		// The index is stored as given even when it is out of range: setSelect(5) with 3 items
		// shows the placeholder, yet getSelect returns 5.
		selectedIndex=index;
		if(index<0||items==null||index>items.length-1){
			valueView.setText("请选择");
		}else{
			valueView.setText(items[index]);
		}
	}
	
	public int getSelect(){
		return selectedIndex;
	}
	
	private SelectListener changedListener;
	
	public void setOnChangedListener(SelectListener changedListener) {
		this.changedListener = changedListener;
	}
	
	@Override
	public void onClick(View v) {
		MessageDialog dlg=new MessageDialog(getContext());
		// selectedIndex preselects the dialog's checked row; a pick updates the display, notifies
		// the listener and closes the dialog.
		dlg.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setSelect(which);
				if(changedListener!=null){
					changedListener.onItemSelected(which);
				}
				dialog.dismiss();
			}
		});
		dlg.setTitle(title);
		dlg.show();
	}

	
	
	public interface SelectListener{
		public void onItemSelected(int position);
	}
}
