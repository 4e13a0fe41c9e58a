/*
 * Builds the reader settings screen from kr_setting_more_layout and keeps it in step with the
 * static viewer's setting object. The screen has three rows of mutually exclusive buttons (reading
 * orientation, page-turn mode, screen-on timer) and four slide switches. On start, bindViews wires
 * every button and the charset row to onClick; then initSettings paints each row from the current
 * values, sets the switches, and only after that attaches the switch listeners. A click first
 * repaints its row in highlightClickedButton, then executeClickListener writes the new value into
 * viewer.setting and applies it at once. Exceptions thrown in either path are caught and dropped,
 * so a failed step can leave the screen partly updated.
 */
package com.free.hot.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.base.R;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.KJViewerHelper;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.KRSlipButton;
import com.free.hot.os.android.util.AndroidUtils;

public class KRSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Every refresh and listener here reads viewer.setting, so this must be non-null before
	 * initContent runs. If it is null, updateReadModeButtons throws first, and initSettings
	 * swallows the exception. The switches are then neither set nor given listeners.
	 */
	public static AndroidKJViewer viewer;
	LinearLayout charsetSelectLayout;
	
	/**
	 * Each switch mirrors one setting. stateSwitch is on when full screen is on. rightSwitch and
	 * closeBottomSwitch are on when hideRight and hideCloseBottom are false. voiceKeySwitch is on
	 * when the volume up key code is 117.
	 */
	KRSlipButton stateSwitch, rightSwitch, closeBottomSwitch, voiceKeySwitch;

	/**
	 * Three rows. hp, sp and zd stand for orientation values 3, 2 and 1. fz, hd, gd and wu are the
	 * page modes. xt, wfz, ssfz and cl stand for keepScreenOn values 1, 2, 3 and 0. The selected
	 * button in a row gets kr_set_select_bk and white text; the others get kr_set_unselect_bk and
	 * defaultTextColor.
	 */
	Button hpModelButton, spModelButton, zdModelButton, fzModelButton,
			hdModelButton, gdModelButton, wuModelButton, xtModelButton,
			wfzModelButton, ssfzModelButton, clModelButton, restoreDefButton;

	/**
	 * Text color for unselected buttons, copied in bindViews from the hpDefButton layout button,
	 * which is used for nothing else.
	 */
	int defaultTextColor;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);
		setTitle(getString(R.string.kr_new_reader_setting));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and passed to setContentView; the same view is then handed to
		// bindViews, so all lookups run against it.
		View view = inflater.inflate(R.layout.kr_setting_more_layout, null);
		setContentView(view);
		bindViews(view);

	}

	private void bindViews(View view) {
		charsetSelectLayout = (LinearLayout) view
				.findViewById(R.id.llyt_charset_select);
		hpModelButton = (Button) view.findViewById(R.id.kr_btn_hp_model);
		spModelButton = (Button) view.findViewById(R.id.kr_btn_sp_model);
		zdModelButton = (Button) view.findViewById(R.id.kr_btn_zd_model);
		// 翻页模式...
		Button hpDefButton = (Button) view
				.findViewById(R.id.kr_btn_hp_def);
		this.fzModelButton = (Button) view.findViewById(R.id.kr_btn_fz_model);
		this.hdModelButton = (Button) view.findViewById(R.id.kr_btn_hd_model);
		this.gdModelButton = (Button) view.findViewById(R.id.kr_btn_gd_model);
		this.wuModelButton = (Button) view.findViewById(R.id.kr_btn_wu_model);

		// 定时模式...
		this.xtModelButton = (Button) view.findViewById(R.id.kr_btn_xt_model);
		this.wfzModelButton = (Button) view
				.findViewById(R.id.kr_btn_wfz_model);

		this.ssfzModelButton = (Button) view
				.findViewById(R.id.kr_btn_ssfz_model);
		this.clModelButton = (Button) view.findViewById(R.id.kr_btn_cl_model);
		// 恢复默认设置
		this.restoreDefButton = (Button) view
				.findViewById(R.id.kr_btn_restore_def);
		// 滑动switch开关
		this.stateSwitch = (KRSlipButton) view.findViewById(R.id.kr_sp_show_state);
		this.rightSwitch = (KRSlipButton) view.findViewById(R.id.kr_sp_show_right);
		this.closeBottomSwitch=(KRSlipButton) view.findViewById(R.id.kr_sp_show_close_bottom);
		this.voiceKeySwitch=(KRSlipButton) view.findViewById(R.id.kr_sp_show_voice_key);
		// Must be read before initSettings runs below, because every refresh resets unselected
		// buttons to this color. Left at 0, their text would be fully transparent.
		this.defaultTextColor = hpDefButton.getTextColors().getDefaultColor();
		// 设置监听器
		charsetSelectLayout.setOnClickListener(this);
		this.hpModelButton.setOnClickListener(this);
		this.spModelButton.setOnClickListener(this);
		this.zdModelButton.setOnClickListener(this);
		// 翻页模式...
		this.fzModelButton.setOnClickListener(this);
		this.hdModelButton.setOnClickListener(this);
		this.gdModelButton.setOnClickListener(this);
		this.wuModelButton.setOnClickListener(this);
		// 定时模式
		this.xtModelButton.setOnClickListener(this);
		this.wfzModelButton.setOnClickListener(this);
		this.ssfzModelButton.setOnClickListener(this);
		this.clModelButton.setOnClickListener(this);
		// 恢复默认
		this.restoreDefButton.setOnClickListener(this);
		//初始化按钮状态和监听事件
		this.initSettings();
	}
	/*
	 * @function:初始化各个按钮swicth，button状态的值
	 */
	private void initSettings(){
		try {
			// refreshButtons runs first, so an exception there also skips the switch setup and the
			// listener binding.
			refreshButtons();
			refreshSwitches(false);
			// Listeners are attached only after refreshSwitches has set the initial checks, so
			// those values are in place before any listener exists to write them back into the
			// settings.
			bindSwitchListeners();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// 改变按钮的状态
			this.highlightClickedButton(v);
			// 相关按钮的监听事件
			this.executeClickListener(v);
		} catch (Exception e) {
		}
	}
	/*
	 * @function：为四个switch绑定监听事件
	 */
	public void bindSwitchListeners(){
		this.stateSwitch.setOnChangedListener(new KRSlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean on) {
				// Full-screen toggling goes through applyScreenFlag, which also changes the window
				// flags of the viewer's activity.
				KRSettingActivity.this.applyScreenFlag(on);
			}
			
		});
		rightSwitch.setOnChangedListener(new KRSlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean paramBoolean) {
				// Inverted: switch on means hideRight is false.
				KRSettingActivity.viewer.setting.readSetting.hideRight = (!paramBoolean);
			}
		});
		this.closeBottomSwitch.setOnChangedListener(new KRSlipButton.OnChangedListener() {
			
			@Override
			public void onChanged(boolean paramBoolean) {
				// Inverted like rightSwitch; fireChangeWorkAreaSizeEvent is then raised so the
				// viewer reacts to the changed layout setting.
				KRSettingActivity.viewer.setting.layoutSetting.hideCloseBottom = (!paramBoolean);
				KRSettingActivity.viewer.fireChangeWorkAreaSizeEvent(null);
			}
		});
		
		this.voiceKeySwitch.setOnChangedListener(new KRSlipButton.OnChangedListener() {
			
			@Override
			public void onChanged(boolean paramBoolean) {
				if (paramBoolean) {
					// The text and picture key maps get the same codes through one chained
					// assignment. refreshSwitches shows the switch on exactly when
					// txtKeys.volUpKey is 117, so this value must stay in step with that check.
					KRSettingActivity.viewer.setting.picKeys.volUpKey = viewer.setting.txtKeys.volUpKey = 117;
					KRSettingActivity.viewer.setting.picKeys.volDownKey = viewer.setting.txtKeys.volDownKey = 116;
				} else {
					// Off clears both keys to 0 in both key maps.
					KRSettingActivity.viewer.setting.picKeys.volUpKey = viewer.setting.txtKeys.volUpKey = 0;
					KRSettingActivity.viewer.setting.picKeys.volDownKey = viewer.setting.txtKeys.volDownKey = 0;
				}
			}
		});
	}

	/**
	 * @function:根据状态设置窗口的布局标志
	 * @param on
	 */
	private void applyScreenFlag(boolean on) {
		// The window gets FLAG_LAYOUT_IN_SCREEN and FLAG_LAYOUT_NO_LIMITS only when full screen is
		// false; turning it on clears both flags before the full screen call.
		viewer.setting.setFullScreen(on);
		if(!on){
			this.viewer.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}else{
			this.viewer.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// The setting was stored first by setFullScreen. This final call targets the viewer's
		// activity, not this settings screen.
		AndroidUtils.setFullScreen(this.viewer.getActivity(), on);
	}


	/**
	 * @function：初始化或者更新switchbutton的状态...
	 * @param leftOrRight
	 */
	private void refreshSwitches(boolean leftOrRight) {
		// All four switches get the same setFrom flag before their checked state is read from the
		// settings.
		this.stateSwitch.setFrom(leftOrRight);
		this.rightSwitch.setFrom(leftOrRight);
		this.closeBottomSwitch.setFrom(leftOrRight);
		this.voiceKeySwitch.setFrom(leftOrRight);
		boolean isFullScreen=this.viewer.setting.isFullScreen();
		this.stateSwitch.setCheck(isFullScreen);
		boolean hide_rightSwitch=this.viewer.setting.readSetting.hideRight;
		this.rightSwitch.setCheck(!hide_rightSwitch);
		boolean hide_close_bottomSwitch=this.viewer.setting.layoutSetting.hideCloseBottom;
		this.closeBottomSwitch.setCheck(!hide_close_bottomSwitch);
		
		int voiceKey=this.viewer.setting.txtKeys.volUpKey;
		// Only 117 counts as on; any other up-key code, 0 included, shows the switch off.
		this.voiceKeySwitch.setCheck(voiceKey==117);
	}
	/*
	 * @function:刷新各组模式按钮
	 */
	public void refreshButtons(){
		// 默认的都是默认颜色，选择之后变为白色
		this.updateReadModeButtons();
		// 获取翻页模型..
		this.updatePageModeButtons();
		// 获取定时模型..
		this.updateTimerButtons();
	}

	@SuppressLint("NewApi")
	private void updateTimerButtons() {
		// 设置定时模式
		int timeModel = KRSettingActivity.viewer.setting.common.keepScreenOn;
		// Selects one of four buttons: 1 selects xt, 2 wfz, 3 ssfz and 0 cl. Any other value
		// reaches default and leaves the row as it was.
		switch (timeModel) {
		case 1:
			this.xtModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.wfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.ssfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.clModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.xtModelButton.setTextColor(Color.WHITE);
			this.wfzModelButton.setTextColor(this.defaultTextColor);
			this.ssfzModelButton.setTextColor(this.defaultTextColor);
			this.clModelButton.setTextColor(this.defaultTextColor);
			break;

		case 2: // 5分钟
			this.xtModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.wfzModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.ssfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.clModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.xtModelButton.setTextColor(this.defaultTextColor);
			this.wfzModelButton.setTextColor(Color.WHITE);
			this.ssfzModelButton.setTextColor(this.defaultTextColor);
			this.clModelButton.setTextColor(this.defaultTextColor);
			break;

		case 3: // 30分钟
			this.xtModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.wfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.ssfzModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.clModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.xtModelButton.setTextColor(this.defaultTextColor);
			this.wfzModelButton.setTextColor(this.defaultTextColor);
			this.ssfzModelButton.setTextColor(Color.WHITE);
			this.clModelButton.setTextColor(this.defaultTextColor);
			break;

		case 0:
			this.xtModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.wfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.ssfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.clModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);

			this.xtModelButton.setTextColor(this.defaultTextColor);
			this.wfzModelButton.setTextColor(this.defaultTextColor);
			this.ssfzModelButton.setTextColor(this.defaultTextColor);
			this.clModelButton.setTextColor(Color.WHITE);
			break;

		default:
			break;
		}
	}

	/**
	 * An active drag tool overrides the stored page type and highlights fz. Otherwise type 1
	 * selects gd, 0 selects wu, and 14 or any other value selects hd. This mirrors
	 * executeClickListener, which stores 14, 1 and 0 for hd, gd and wu.
	 */
	@SuppressLint("NewApi")
	private void updatePageModeButtons() {
		// 当前的翻页模型
		int pModel = KRSettingActivity.viewer.setting.fx.txtPage.type;

		// (检查活动的工具对象, 判断是否启用了拖动工具的name = "Text.DragTool")
		if (this.isDragToolActive()) {
			fzModelButton.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.hdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.gdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.wuModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.fzModelButton.setTextColor(Color.WHITE);
			this.hdModelButton.setTextColor(this.defaultTextColor);
			this.gdModelButton.setTextColor(this.defaultTextColor);
			this.wuModelButton.setTextColor(this.defaultTextColor);
		} else {
			switch (pModel) {
			case 1:
				fzModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.hdModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.gdModelButton
						.setBackgroundResource(R.drawable.kr_set_select_bk);
				this.wuModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.fzModelButton.setTextColor(this.defaultTextColor);
				this.hdModelButton.setTextColor(this.defaultTextColor);
				this.gdModelButton.setTextColor(Color.WHITE);
				this.wuModelButton.setTextColor(this.defaultTextColor);
				break;
			case 0:
				fzModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.hdModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.gdModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.wuModelButton
						.setBackgroundResource(R.drawable.kr_set_select_bk);
				this.fzModelButton.setTextColor(this.defaultTextColor);
				this.hdModelButton.setTextColor(this.defaultTextColor);
				this.gdModelButton.setTextColor(this.defaultTextColor);
				this.wuModelButton.setTextColor(Color.WHITE);
				break;
			case 14:
				fzModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.hdModelButton
						.setBackgroundResource(R.drawable.kr_set_select_bk);
				this.gdModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.wuModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.fzModelButton.setTextColor(this.defaultTextColor);
				this.hdModelButton.setTextColor(Color.WHITE);
				this.gdModelButton.setTextColor(this.defaultTextColor);
				this.wuModelButton.setTextColor(this.defaultTextColor);
				break;
			// Unknown types fall back to showing hd, the same as 14.
			default:
				fzModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.hdModelButton
						.setBackgroundResource(R.drawable.kr_set_select_bk);
				this.gdModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.wuModelButton
						.setBackgroundResource(R.drawable.kr_set_unselect_bk);
				this.fzModelButton.setTextColor(this.defaultTextColor);
				this.hdModelButton.setTextColor(Color.WHITE);
				this.gdModelButton.setTextColor(this.defaultTextColor);
				this.wuModelButton.setTextColor(this.defaultTextColor);
				break;
			}
		}
	}
    /*
     * @function：如果活动的工具为拖动工具就返回true否则false
     */
	private boolean isDragToolActive() {
		// A null viewer, tool or name each gives an empty string, which never matches, so the
		// method returns false instead of throwing.
		String toolName = (viewer != null && viewer.getActiveTool() != null && viewer
				.getActiveTool().getName() != null) ? viewer.getActiveTool()
				.getName().toString() : "";
		// Case is ignored, so text.dragtool matches as well.
		if ("Text.DragTool".equalsIgnoreCase(toolName))
			return true;
		else
			return false;
	}
	/**
	 * Maps orientation 1 to zd, 2 to sp and 3 to hp. This switch has no default, so any other
	 * value leaves the three buttons as they were.
	 */
	@SuppressLint("NewApi")
	public void updateReadModeButtons() {
		switch (viewer.setting.common.orientation) {
		case 1:
			this.zdModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.hpModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.spModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.zdModelButton.setTextColor(Color.WHITE);
			this.spModelButton.setTextColor(this.defaultTextColor);
			this.hpModelButton.setTextColor(this.defaultTextColor);
			break;
		case 2:
			this.spModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.hpModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.zdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.spModelButton.setTextColor(Color.WHITE);
			this.hpModelButton.setTextColor(this.defaultTextColor);
			this.zdModelButton.setTextColor(this.defaultTextColor);
			break;
		case 3:
			this.hpModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.spModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.zdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.hpModelButton.setTextColor(Color.WHITE);
			this.zdModelButton.setTextColor(this.defaultTextColor);
			this.spModelButton.setTextColor(this.defaultTextColor);
			break;
		}
	}
    /**
     * function 为每个按钮执行相关的点击操作
     * @param v
     */
	public  void  executeClickListener(View v){
		// Writes the chosen value into viewer.setting and applies it at once; the highlight has
		// already been done by highlightClickedButton. The orientation branches pass the value
		// held in KJApplicationInfo.setting to applyReadMode.
		int id = v.getId();
		// 根据相应的ID去执行相应的操作
		if (id == R.id.kr_btn_hp_model) {
			// 设置标志位...
			viewer.setting.common.orientation = 3;
			/**
			 * 快速设置生效..
			 */
			NetworkChecker.applyReadMode(viewer.getActivity(),
					KJApplicationInfo.setting.common.orientation);
		} else if (id == R.id.kr_btn_sp_model) {
			viewer.setting.common.orientation = 2;
			/**
			 * 快速设置生效...
			 */
			NetworkChecker.applyReadMode(viewer.getActivity(),
					KJApplicationInfo.setting.common.orientation);

		} else if (id == R.id.kr_btn_zd_model) {
			viewer.setting.common.orientation = 1;
			/**
			 * 快速设置生效...
			 */
			NetworkChecker.applyReadMode(viewer.getActivity(),
					KJApplicationInfo.setting.common.orientation);
		} else if (id == R.id.kr_btn_fz_model) {
			// fz passes 1 to onCmd_ChoosePageModel and stores no page effect. The other three pass
			// 0 and then store their effect type with setTxtPageFx: 14, 1 or 0.
			// updatePageModeButtons later maps these back to hd, gd and wu.
			KJViewerHelper.onCmd_ChoosePageModel(viewer, 1);
		} else if (id == R.id.kr_btn_hd_model) {
			KJViewerHelper.onCmd_ChoosePageModel(viewer, 0);
			viewer.setting.fx.setTxtPageFx(14);
		} else if (id == R.id.kr_btn_gd_model) {
			KJViewerHelper.onCmd_ChoosePageModel(viewer, 0);
			viewer.setting.fx.setTxtPageFx(1);
		} else if (id == R.id.kr_btn_wu_model) {
			KJViewerHelper.onCmd_ChoosePageModel(viewer,0);
			viewer.setting.fx.setTxtPageFx(0);
		} else if (id == R.id.kr_btn_restore_def) {
			// 恢复默认设置不做任何操作
		} else if (id == R.id.kr_btn_xt_model) {
			// Timer buttons store keepScreenOn and then pass it to setBacklightMode with a
			// duration in milliseconds. The duration is 0 here and for cl, 300000 (5 minutes) for
			// wfz and 1800000 (30 minutes) for ssfz.
			viewer.setting.common.keepScreenOn = 1;
			/**
			 * 快速设置生效...
			 */
			NetworkChecker.setBacklightMode(this.viewer.getActivity(), viewer.setting.common.keepScreenOn, 0);
		} else if (id == R.id.kr_btn_wfz_model) {
			viewer.setting.common.keepScreenOn = 2;
			/**
			 * 快速设置生效...
			 */
			NetworkChecker.setBacklightMode(this.viewer.getActivity(), viewer.setting.common.keepScreenOn,
					300000);
		} else if (id == R.id.kr_btn_ssfz_model) {
			viewer.setting.common.keepScreenOn = 3;
			/**
			 * 快速设置生效...
			 */
			NetworkChecker.setBacklightMode(this.viewer.getActivity(), viewer.setting.common.keepScreenOn,
					1800000);
		} else if (id == R.id.kr_btn_cl_model) {
			viewer.setting.common.keepScreenOn = 0;
			/**
			 * 快速设置生效...
			 */
			NetworkChecker.setBacklightMode(this.viewer.getActivity(), viewer.setting.common.keepScreenOn, 0);
		}
	}
	/**
	 * Repaints only the row of the clicked button, using the same selected/unselected pattern as
	 * the update methods. The charset row instead opens the chooser through
	 * onCmd_ChooseCharsetNew, passing this activity. The restore button and unknown ids fall
	 * through with no change.
	 */
	@SuppressLint("NewApi")
	private void highlightClickedButton(View v) {
		int id = v.getId();
		if (id == R.id.llyt_charset_select) {
			KJViewerHelper.onCmd_ChooseCharsetNew(viewer,this);
		} else if (id == R.id.kr_btn_hp_model) {
			this.hpModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.spModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.zdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.hpModelButton.setTextColor(Color.WHITE);
			this.zdModelButton.setTextColor(this.defaultTextColor);
			this.spModelButton.setTextColor(this.defaultTextColor);
		} else if (id == R.id.kr_btn_sp_model) {
			this.spModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.hpModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.zdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.spModelButton.setTextColor(Color.WHITE);
			this.hpModelButton.setTextColor(this.defaultTextColor);
			this.zdModelButton.setTextColor(this.defaultTextColor);

		} else if (id == R.id.kr_btn_zd_model) {
			this.zdModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.hpModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.spModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.zdModelButton.setTextColor(Color.WHITE);
			this.spModelButton.setTextColor(this.defaultTextColor);
			this.hpModelButton.setTextColor(this.defaultTextColor);

		} else if (id == R.id.kr_btn_fz_model) {
			this.fzModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			hdModelButton.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.gdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.wuModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.fzModelButton.setTextColor(Color.WHITE);
			this.hdModelButton.setTextColor(this.defaultTextColor);
			this.gdModelButton.setTextColor(this.defaultTextColor);
			this.wuModelButton.setTextColor(this.defaultTextColor);
		} else if (id == R.id.kr_btn_hd_model) {
			this.fzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			hdModelButton.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.gdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.wuModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.fzModelButton.setTextColor(this.defaultTextColor);
			this.hdModelButton.setTextColor(Color.WHITE);
			this.gdModelButton.setTextColor(this.defaultTextColor);
			this.wuModelButton.setTextColor(this.defaultTextColor);
		} else if (id == R.id.kr_btn_gd_model) {
			this.fzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			hdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.gdModelButton.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.wuModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.fzModelButton.setTextColor(this.defaultTextColor);
			this.hdModelButton.setTextColor(this.defaultTextColor);
			this.gdModelButton.setTextColor(Color.WHITE);
			this.wuModelButton.setTextColor(this.defaultTextColor);

		} else if (id == R.id.kr_btn_wu_model) {
			this.fzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.hdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.gdModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.wuModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);

			this.fzModelButton.setTextColor(this.defaultTextColor);
			this.hdModelButton.setTextColor(this.defaultTextColor);
			this.gdModelButton.setTextColor(this.defaultTextColor);
			this.wuModelButton.setTextColor(Color.WHITE);

		} else if (id == R.id.kr_btn_xt_model) {
			this.xtModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			wfzModelButton.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.ssfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.clModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.xtModelButton.setTextColor(Color.WHITE);
			this.wfzModelButton.setTextColor(this.defaultTextColor);
			this.ssfzModelButton.setTextColor(this.defaultTextColor);
			this.clModelButton.setTextColor(this.defaultTextColor);
		} else if (id == R.id.kr_btn_wfz_model) {
			this.xtModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			wfzModelButton.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.ssfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.clModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.xtModelButton.setTextColor(this.defaultTextColor);
			this.wfzModelButton.setTextColor(Color.WHITE);
			this.ssfzModelButton.setTextColor(this.defaultTextColor);
			this.clModelButton.setTextColor(this.defaultTextColor);
		} else if (id == R.id.kr_btn_ssfz_model) {
			this.xtModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			wfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.ssfzModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);
			this.clModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);

			this.xtModelButton.setTextColor(this.defaultTextColor);
			this.wfzModelButton.setTextColor(this.defaultTextColor);
			this.ssfzModelButton.setTextColor(Color.WHITE);
			this.clModelButton.setTextColor(this.defaultTextColor);

		} else if (id == R.id.kr_btn_cl_model) {
			this.xtModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			wfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.ssfzModelButton
					.setBackgroundResource(R.drawable.kr_set_unselect_bk);
			this.clModelButton
					.setBackgroundResource(R.drawable.kr_set_select_bk);

			this.xtModelButton.setTextColor(this.defaultTextColor);
			this.wfzModelButton.setTextColor(this.defaultTextColor);
			this.ssfzModelButton.setTextColor(this.defaultTextColor);
			this.clModelButton.setTextColor(Color.WHITE);

		}

	}

	/**
	 * Adds nothing to the base onStop; each control writes into viewer.setting as it changes, not
	 * on stop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
