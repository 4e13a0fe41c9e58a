/*
 * Builds the reading theme panel: a ThemePage grid of themes, a brightness seek bar and a hidden
 * system brightness check box. Picking a theme passes the viewer, page and position to
 * KJViewerHelper. Dragging the bar sends a brightness QuickAdjustEvent to the viewer, unchecks the
 * system box and saves the bar position in ReaderSettings. Toggling the box sets the window
 * brightness from the system or from the viewer's screen light setting and stores the choice in
 * preferences. setKJViewer must be called before the user moves the bar, because it creates the
 * event object the bar reuses.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.base.R;
import com.free.hot.cache.QuickAdjustEvent;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJViewerHelper;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.page.ThemePage;
import com.free.hot.os.android.util.PrefsUtil;
import com.zalratec.app.reader.ReaderSettings;

/**
 * 设置主题的界面
 */
public class KReaderSetTheme extends FrameLayout implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener {

	private AndroidKJViewer viewer;

	private ThemePage themePage;

	/**
	 * Created in setKJViewer and reused for every bar move; only its type and value are set on
	 * each move.
	 */
	private QuickAdjustEvent quickAdjustment;

	private CheckBox systemCheckBox;

	private SeekBar lightSeekBar;
	
	/**
	 * Cast to Activity for every brightness read and write, so it must be an Activity.
	 */
	private Context context;

	boolean showing = false;

	public KReaderSetTheme(Context context) {
		super(context);		
		this.context = context;
		initView(context);
	}

	public KReaderSetTheme(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	protected void initView(Context context) {
		themePage = new ThemePage(context);
		LayoutInflater factory = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.set_theme_layout, this, true);
		LinearLayout themeLayout = (LinearLayout) view
				.findViewById(R.id.ll_set_theme);
		themeLayout.addView(themePage, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		lightSeekBar = (SeekBar) findViewById(R.id.kr_light_seek_bar);
		systemCheckBox = (CheckBox) findViewById(R.id.cb_system);
		lightSeekBar.setOnSeekBarChangeListener(this);
		systemCheckBox.setOnCheckedChangeListener(this);		
		systemCheckBox.setVisibility(View.GONE);
		themePage.setOnItemClickListener(this);
		restoreSettings(context);
	}

	/**
	 * 设置亮度
	 * 
	 * @param context
	 */
	private void restoreSettings(Context context) {
		themePage.bindViewer(viewer);
		lightSeekBar.setKeyProgressIncrement(1);
		// A maximum of 98 plus the +2 offset on output keeps the brightness that is sent between 2
		// and 100.
		lightSeekBar.setMax(98);
		boolean flag = PrefsUtil.getBooleanPref(context, "isSystemLight",
				"isSystemLight", false);
		systemCheckBox.setChecked(flag);
		float currentBrightness = NetworkChecker.getWindowBrightness((Activity) context);
		// -1 means the window has no brightness of its own
		if (currentBrightness == -1) {
			currentBrightness = NetworkChecker.getSystemBrightness((Activity) context);
		}
		// A negative saved progress means nothing was saved, so the bar starts from the live
		// brightness instead.
		int sp = ReaderSettings.getBrightnessProgress();
		if (sp < 0) {
			// Brightness is a fraction from 0 to 1; for example 0.5 gives 50 - 2 = 48, which
			// onProgressChanged turns back into 50.
			lightSeekBar.setProgress((int) (currentBrightness * 100) - 2);
		} else {
			lightSeekBar.setProgress(sp);
		}

	}

	public boolean getShowStatus() {
		return showing;
	}

	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long paramLong) {
		KJViewerHelper.onCmd_ThemeSettingNew(viewer, themePage, position);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		 // Only user drags act; setProgress calls from restoreSettings arrive with fromUser false
		 // and send nothing.
		 if (fromUser) {
			 if (seekBar == lightSeekBar) {
				 // Event type 1 carries the bar position plus 2, so position 48 sends 50.
				 quickAdjustment.type = 1;
				 quickAdjustment.value =
				 Integer.valueOf(seekBar.getProgress())
				 .intValue() + 2;
				 viewer.fireQuickAdjustment(quickAdjustment);
				 // A manual level turns the system option off; if the box was checked, unchecking
				 // fires onCheckedChanged, which sets brightness from the viewer's screenLight
				 // after the event above has been sent.
				 systemCheckBox.setChecked(false);
				 ReaderSettings.setBrightnessProgress(seekBar.getProgress());
			 }
		 }
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		systemCheckBox.setChecked(isChecked);
		if (context != null) {
			Activity activity = (Activity)context;
			if (isChecked) {
				// With auto brightness off, the system level from 0 to 1 is scaled to 0 to 100;
				// with it on, -1 is passed instead.
				if (!NetworkChecker.isAutoBrightness(activity)) {
					NetworkChecker.setBrightness(activity,
							(int) (100 * NetworkChecker.getSystemBrightness(activity)));
				} else {
					NetworkChecker.setBrightness(activity, -1);
				}
			}else{
				NetworkChecker.setBrightness(activity, viewer.setting.common.screenLight);
			}
			// Saved under the same key and name that restoreSettings reads the next time the panel
			// is built.
			PrefsUtil.putBooleanPref(activity, "isSystemLight", "isSystemLight",isChecked);
		}
	}

	public void setKJViewer(AndroidKJViewer v) {
		viewer = v;
		// Each viewer gets its own event, so bar moves are sent to the viewer set here.
		quickAdjustment = new QuickAdjustEvent(v, 0);
		quickAdjustment.effect = 49;
	}

	public void refreshTheme() {
		if (themePage != null) {
			themePage.refresh();
		}
	}
}
