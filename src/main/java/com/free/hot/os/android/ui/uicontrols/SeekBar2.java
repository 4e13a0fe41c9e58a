/*
 * A ViewSwitcher that wraps a SeekBar with plus and minus buttons and a value label, where the
 * label shows the progress shifted by dispBaseValue. Drags, button taps and outside setProgress
 * calls all pass through setProgress, which moves the bar and rewrites the label. This object
 * registers itself as the bar's change listener and relays each event to one optional outside
 * listener. The one-argument constructor does not inflate the layout, so the child fields stay
 * null; getProgress, setProgress, setKeyProgressIncrement and setMax check for that case.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.base.R;

public class SeekBar2 extends ViewSwitcher implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

	private TextView valueText;
	private SeekBar seekBar;
	private View addButton;
	private View subButton;
	private SeekBar.OnSeekBarChangeListener progressListener;
	
	////显示值与内部值的差异
	private int dispBaseValue=0;
	
	public SeekBar2(Context context) {
		super(context);
	}
	
	public SeekBar2(Context context,AttributeSet attrs){
		super(context,attrs);
		initViews(context);
	}
	
	
	private void initViews(Context context) {
		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ctrl_seekbar2, this,true);
		seekBar=(SeekBar) findViewById(R.id.seekbar);
		addButton=findViewById(R.id.add);
		subButton=findViewById(R.id.sub);
		valueText=(TextView) findViewById(R.id.value);
		
		addButton.setOnClickListener(this);
		subButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		
		// These animations play whenever the switcher changes its displayed child.
		setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
		setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out));
	}
	
	public SeekBar getSeekBar(){
		return seekBar;
	}
	
	
	public int getProgress() {
		// Returns 0 when the layout was never inflated.
		return seekBar==null?0:seekBar.getProgress();
	}
	
	public void setProgress(int progress) {
		// Moving the bar fires onProgressChanged below, which calls back here with the same value;
		// the repeated set does not change the bar again, so the loop stops after one round.
		if(seekBar!=null)seekBar.setProgress(progress);
		if(valueText!=null){
			valueText.setText(Integer.toString(dispBaseValue+progress));
		}
	}
	
	public void setKeyProgressIncrement(int keyProgressIncrement) {
		if(seekBar!=null)seekBar.setKeyProgressIncrement(keyProgressIncrement);
	}
	
	public void setMax(int max) {
		if(seekBar!=null)seekBar.setMax(max);
	}
	
	public void setDispBaseValue(int dispBaseValue) {
		this.dispBaseValue = dispBaseValue;
	}
	
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		progressListener=listener;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the bar has focus, volume up is turned into DPAD_LEFT and volume down into
		// DPAD_RIGHT before the superclass handles the key.
		if(seekBar.isFocused()){
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				keyCode=KeyEvent.KEYCODE_DPAD_LEFT;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				keyCode=KeyEvent.KEYCODE_DPAD_RIGHT;
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same remapping as onKeyDown, but this check looks at this switcher's own focus rather
		// than the bar's.
		if(isFocused()){
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				keyCode=KeyEvent.KEYCODE_DPAD_LEFT;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				keyCode=KeyEvent.KEYCODE_DPAD_RIGHT;
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.add||v.getId()==R.id.sub){
			int progress=seekBar.getProgress();
			int inc=v.getId()==R.id.add?1:-1;
			// Example: with max 10, add at 10 gives 11, clamped to 10; sub at 0 gives -1, clamped
			// to 0.
			int newProgress= progress+inc;
			if(newProgress<0)newProgress=0;
			setProgress(newProgress>seekBar.getMax()?seekBar.getMax():newProgress);
			// The listener is told, with fromUser true, only when clamping still left a real move;
			// at either end nothing is reported.
			if(progress!=seekBar.getProgress()){
				if(progressListener!=null){
					progressListener.onProgressChanged(seekBar,seekBar.getProgress(), true);
				}
			}
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label follows every drag; a listener, when set, is told as well.
		setProgress(seekBar.getProgress());
		if(progressListener!=null){
			progressListener.onProgressChanged(seekBar,progress, fromUser);
		}
		
	}

	/**
	 * Start and stop of a touch are forwarded unchanged, so an outside listener sees the whole
	 * drag sequence.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(progressListener!=null){
			progressListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(progressListener!=null){
			progressListener.onStopTrackingTouch(seekBar);
		}
	}
}
