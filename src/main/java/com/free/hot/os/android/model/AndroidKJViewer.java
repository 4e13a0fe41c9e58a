/*
 * Binds the shared reading controller to an Android Activity and its reader frame. It applies
 * reading settings to the screen (full screen, brightness, backlight, background) and installs
 * tool sets on new documents. It builds page-turn animations from a screenshot taken before each
 * open, routes reader commands through a chain of handlers, and applies results returned by
 * sub-screens. It also drives listen-reading, carrying speech across pages and chapters. The
 * constructor only stores the frame, so initKJViewer must run before any method that uses the
 * activity or the settings.
 */
package com.free.hot.os.android.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.base.R;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.FileStorage;
import com.free.hot.reader.filetype.format.document.TxtDocument;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.CharSpan;
import com.free.hot.cache.ContextMenu2;
import com.free.hot.cache.Document;
import com.free.hot.cache.Point2;
import com.free.hot.cache.SpanSet;
import com.free.hot.cache.TextDocument;
import com.free.hot.cache.TextLayout;
import com.free.hot.cache.TextPosition;
import com.free.hot.cache.TimerCallback;
import com.free.hot.cache.ViewerController;
import com.free.hot.cache.ViewerOwner;
import com.free.hot.core.cache.settings.AnimationEffect;
import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.core.cache.settings.PageInfo;
import com.free.hot.core.cache.settings.FxSettings;
import com.free.hot.core.cache.settings.ReaderStore;
import com.free.hot.reader.cache.tool.BmpPanTool;
import com.free.hot.reader.cache.tool.TextPanTool;
import com.free.hot.reader.cache.tool.Tool;
import com.free.hot.reader.cache.tool.ToolManager;
import com.free.hot.os.android.model.tool.AndroidKJViewerDragTool;
import com.free.hot.os.android.model.tool.AndroidKJViewerTxtSelTool;
import com.free.hot.os.android.ui.activity.BitmapHelper;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.main.AndroidKJFileViewFrame;
import com.free.hot.os.android.ui.main.OpenFileTask;
import com.free.hot.os.android.ui.main.PageTurnAnimation;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.ColorPickerDialog;
import com.free.hot.os.android.ui.uicontrols.FloatingTextToolbar;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.view.ReaderConfig;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.FileUtil;
import com.free.hot.os.android.util.PluginUtil;
import com.free.hot.os.android.util.PrefsUtil;
import com.free.hot.os.android.util.ReaderFeatures;
import com.free.hot.os.android.vicereading.PageJumper;
import com.free.hot.os.android.vicereading.PageRange;
import com.free.hot.os.android.vicereading.VoiceCache;
import com.free.hot.os.android.vicereading.VoiceReadingListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zh.base.thread.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class AndroidKJViewer extends ViewerController {

	/**
	 * Set by initKJViewer; startActivity, exit, onActivityResult and the listen-reading code call
	 * through it, so they depend on initialization having run.
	 */
	private Activity activity = null;
	/**
	 * Given by the constructor; some methods null-check it, while the listen-reading code
	 * dereferences it directly.
	 */
	AndroidKJFileViewFrame frame = null;

	/** The reader screen this viewer draws in. */
	public AndroidKJFileViewFrame getFrame() {
		return frame;
	}
	/**
	 * Last link in the onViewerCmd chain, created in initKJViewer.
	 */
	private ViewCommandHandler mCommandHandler;
	/**
	 * Copy of the background last applied by changeViewBkg; compared with the current setting so
	 * an unchanged background is not rebuilt, and cleared when a rebuild is forced.
	 */
	private PageInfo curBkg = null;// 当前视图所用的背景设置。
	/**
	 * Created lazily on a background thread by turnPageSoundPlay and released by exit, which nulls
	 * it so a later sound can recreate it.
	 */
	private MediaPlayer mediaPlayer = null;

	/**
	 * Created lazily and reused whenever the simulated page turn (txtPage.type 14) is chosen; each
	 * use re-runs setup with mode 3 for next or 4 for previous, plus the text page duration.
	 */
	private AnimationEffect fxNextPage;
	private AnimationEffect fxPrevPage;

	/** 电池电量广播接收器。 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				byte life = (byte) (level * 100 / scale);
				setBetteryLife(life);
			}
		}
	};
	OnFunListener mOnFunListener;
	/** 渐变背景的方向。 */
	private static final GradientDrawable.Orientation[] Orient = {
			GradientDrawable.Orientation.BL_TR,
			GradientDrawable.Orientation.BR_TL,
			GradientDrawable.Orientation.TL_BR,
			GradientDrawable.Orientation.TR_BL,
			GradientDrawable.Orientation.BOTTOM_TOP,
			GradientDrawable.Orientation.TOP_BOTTOM,
			GradientDrawable.Orientation.LEFT_RIGHT,
			GradientDrawable.Orientation.RIGHT_LEFT

	};

	public interface OnFunListener {
		// 下载
		void onDownload();

		// 跳转到目录
		void toCatalogue();
	}

	/**
	 * Fallback consulted last by onViewerCmd; returning true marks the command as handled.
	 */
	public interface ViewCommandHandler {
		/** 执行阅读时的命令。 */
		public boolean onViewerCmd(int cmd);
	}

	/**
	 * Only stores the frame; activity, command handler and settings stay unset until initKJViewer.
	 */
	public AndroidKJViewer(AndroidKJFileViewFrame frame) {
		this.frame = frame;
	}

	/** 初始化阅读环境和数据设置。 */
	public void initKJViewer(Activity activity) {
		this.activity = activity;
		// activity is assigned first because the null branch of loadSetting starts the service
		// with it, and resetKJViewerEnv then reads the setting that loadSetting fills.
		this.mCommandHandler = new KJViewerCommandHandler(this);
		// 加载阅读设置。
		loadSetting(null);
		resetKJViewerEnv();
	}

	/**
	 * The requestCode given here comes back in onActivityResult, which dispatches on it; extras
	 * are attached only when data is non-null.
	 */
	protected void startActivity(int requestCode, Class<?> cls, Bundle data) {

		Intent in = new Intent(activity, cls);
		if (in != null) {
			if (data != null) {
				in.putExtras(data);
			}
			activity.startActivityForResult(in, requestCode);
		}
	}

	/** 注册电量广播接收器 */
	public void registReceiver() {
		if (activity != null) {
			activity.registerReceiver(batteryInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}
	}

	/** 加载阅读设置。 */
	@Override
	public boolean loadSetting(ReaderStore settingDao) {
		if (settingDao != null) {
			this.settingDao = settingDao;
			this.setting = KJApplicationInfo.setting;
			this.readHis = KJApplicationInfo.history;
		} else {
			KJApplicationInfo.startService(activity);
			super.loadSetting(BookDataManager.getInstance());

		}
		setFullScreen(setting.common.screenMode != 2); // 设置全屏模式。
		return true;
	}

	/** 退出时清理数据。 */
	@Override
	public void exit(boolean bIsAllRelease) {
		DebugLog.log("RESOURCE", "#####################AndroidKJViewer exit ");

		// The close flag is raised before cleanup, and any exception during cleanup is swallowed,
		// so exit never throws.
		setRequireCloseFlag(true);
		try {
			clearListener();
			ToastUtil2.cancel();
			if (batteryInfoReceiver != null) {
				DebugLog.log("RESOURCE",
						"########### unregisterReciver(batteryInfoReceiver)");
				// Unregistering the same receiver twice throws in Android; nulling the field
				// afterwards keeps a second exit from trying again.
				activity.unregisterReceiver(batteryInfoReceiver);
				batteryInfoReceiver = null;
			}

			if (mediaPlayer != null) {
				// stop comes before release; after release the player cannot be reused, so the
				// field is nulled.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Base resources are released only when no data load is in progress.
			if (!isInDataLoading()) {
				DebugLog.log("RESOURCE", "!!!!!!!!! in data loading, don't release resource now ");
				super.releaseResource(bIsAllRelease);
			}
		} catch (Exception e2) {
		}
	}

	@Override
	public void recycle() {
		super.recycle();
		FileStorage.release();
		clearLastScreen();
		PageTurnAnimation.recycleBitmaps();
	}

	/** 读取设置产生的变化。 */
	public void resetKJViewerEnv() {
		NetworkChecker.applyScreenMode(activity, setting.common.screenMode);
		boolean isSystemLight = PrefsUtil.getBooleanPref(activity, "isSystemLight",
				"isSystemLight", false);
		// With system light chosen, auto brightness is passed as -1; otherwise the system
		// brightness is multiplied by 100 before it is passed, e.g. 0.5 becomes 50.
		if (isSystemLight) {
			if (!NetworkChecker.isAutoBrightness(activity)) {
				// 当前系统亮度
				float brightness = NetworkChecker.getSystemBrightness(activity);
				NetworkChecker.setBrightness(activity, (int) (brightness * 100F));
			} else {
				NetworkChecker.setBrightness(activity, -1);
			}
		} else {
			NetworkChecker.setBrightness(activity, setting.common.screenLight); // 设置亮度。
		}

		// keepScreenOn 2 uses 300,000 ms (5 minutes), 3 uses 1,800,000 ms (30 minutes), and any
		// other value passes 0.
		if (setting.common.keepScreenOn == 2) {
			NetworkChecker.setBacklightMode(activity, setting.common.keepScreenOn, 300 * 1000);
		} else if (setting.common.keepScreenOn == 3) {
			NetworkChecker.setBacklightMode(activity, setting.common.keepScreenOn, 30 * 60 * 1000);
		} else {
			NetworkChecker.setBacklightMode(activity, setting.common.keepScreenOn, 0); // 设置背光模式。
		}

		// The owner is null until a view has been attached through setActiveView.
		if (this.getOwner() != null) {
			this.getOwner().applyViewSettings();
		}

		if (frame != null) {
			frame.getReaderBottomNew().setnightModel(readingIsDaytimeMode());
		}

	}

	/**
	 * 判断阅读状态是白天还是夜间。
	 * 
	 * @return 返回true，则表示白天阅读;返回false 则表示夜间阅读。
	 */

	public boolean readingIsDaytimeMode() {
		if (setting == null || setting.common.readingMode == 0) {
			return true;
		} else {
			return false;
		}
	}

	/** 打开指定的文件（或网上链接）。 */
	@Override
	public boolean asyncOpenFile(String newDoc, TextPosition paragraphIndex,
			int openMode) {
		// The old screenshot is freed first so two captures are never held at once. The current
		// page is then captured while a document is still open, and createBmpAnimator later uses
		// it to animate from old to new. The open itself runs in OpenFileTask, so this returns
		// true before the result is known.
		clearLastScreen();
		if (this.isOpen()) {
			lastScreen = createScreenShots(getActiveView());
		}
		OpenFileTask.start(activity, this, newDoc, paragraphIndex, openMode);
		return true;
	}

	/** 释放上一张屏幕截图。 */
	public final void clearLastScreen() {
		if (lastScreen != null && !lastScreen.isRecycled()) {
			lastScreen.recycle();
		}
		lastScreen = null;
	}

	/**
	 * 创建文档及其工具。
	 * 
	 * @param docType
	 *            文档类型。
	 * @return 返回创建好的文档实例。
	 */
	@Override
	public Document createDocument(int docType) {
		Document doc = super.createDocument(docType);
		if (doc != null) {
			try {
				ToolManager tm = doc.getToolManager();
				switch (docType) {
				case 1: {
					tm.setTools(new Tool[] { new TextPanTool(),
							new AndroidKJViewerDragTool(),
							new AndroidKJViewerTxtSelTool() }, 0);
					// The name is the one changePageMode stores, e.g. "Text.DragTool"; if no tool
					// matches, the pan tool at index 0 stays active.
					Tool t = tm.findTool(setting.common.txtDefTool);
					if (t != null) {
						tm.setActiveTool(t);
					}
					break;
				}
				case 3: {
					Tool[] tools = new Tool[] { new BmpPanTool(), new AndroidKJViewerDragTool() };
					doc.getToolManager().setTools(tools, 0);
					// 进入之前所使用的工具。
					Tool t = tm.findTool(setting.common.picDefTool);
					if (t != null) {
						tm.setActiveTool(t);
					}
					break;
				}
				}
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doc;
	}

	/** 获取用于创建活动对话框、界面动画等上下文环境。 */
	public Activity getActivity() {
		return activity;
	}

	/** 设置文档的容器视图。 */
	public boolean setActiveView(ViewerOwner container) {
		DebugLog.log("RESOURCE", "******AndroidKJViewer setActiveView("
				+ ((container == null) ? "null" : "not null") + ")");
		ViewerOwner oldOwner = getOwner();
		if (oldOwner != container) { // 改变容器前需要做的处理。
			if (oldOwner != null) {
				oldOwner.attachViewer(this, false);
			}
			if (container != null) {
				container.attachViewer(this, true);
			}
		}
		return true;
	}

	/** 返回当前用于显示阅读信息的活动视图。 */
	public View getActiveView() {
		ViewerOwner owner = getOwner();
		// The owner is cast to View, so each ViewerOwner given to setActiveView must also be a
		// View.
		return (owner == null) ? null : (View) owner;
	}

	/** 改变是否正在打开文件的状态,便于隐藏或者显示进度。 */
	public void changeOpenFileStatus(boolean isOpen) {
		if (frame != null) {
			frame.setOpenFileStatus(isOpen);
		}
	}

	/** 修改视图背景。 */
	@SuppressLint("NewApi")
	public void changeViewBkg(View view, boolean bForce) {
		if (view == null || activity == null) {
			return;
		}

		if (bForce) {
			curBkg = null;
		}

		PageInfo bkg = ((getDocType() != 3) ? setting.txtTheme.background : setting.pic.background);
		if (curBkg == null || curBkg.differsFrom(bkg)) {
			try {
				curBkg = bkg.clone();
				// The hint colour defaults to the dark colour and switches to the hint colour only
				// for built-in images 5 and 8.
				ReaderConfig.hintColor = activity.getResources().getColor(R.color.reading_dark_color);
				int id = curBkg.builtInImageIndex(); // 用户指定的图象或默认使用的图象。
				if (id != -1 && id >= 0 && id <= DisplayStyle.backgroundImageIds.length) {
					if (id == 5 || id == 8) {
						ReaderConfig.hintColor = activity.getResources().getColor(R.color.reading_hint_color);
					}
					// Image indices start at 1, so index 1 selects backgroundImageIds[0].
					id = DisplayStyle.backgroundImageIds[id - 1]; // 取得对应图片资源ID，id的值比实际的索引值大1，故需要减1。
					// setBackground exists from API 16; older systems use setBackgroundDrawable.
					if (android.os.Build.VERSION.SDK_INT >= 16) {
						view.setBackground(BitmapHelper.getScreenFitDrawable(activity, id));
					} else {
						view.setBackgroundDrawable(BitmapHelper.getScreenFitDrawable(activity, id));
					}

				} else {
					// 使用自定义的背景图片。
					if (curBkg.getImagePath() != null) {
						Bitmap bitmap = BitmapHelper.decodeFileSafely(curBkg.imagePath);
						if (bitmap != null) {
							// 背景图片适配屏幕。
							Bitmap tmpBmp = BitmapHelper.fitBitmapToScreen(activity, bitmap);
							// When fitting yields a new bitmap, the decoded original is recycled
							// and the fitted copy is shown. When fitting returns null or the same
							// bitmap, the original is shown.
							if (tmpBmp != null && bitmap != tmpBmp) {
								bitmap.recycle();
								if (android.os.Build.VERSION.SDK_INT >= 16) {
									view.setBackground(new BitmapDrawable(activity.getResources(), tmpBmp));
								} else {
									view.setBackgroundDrawable(new BitmapDrawable(tmpBmp));
								}

							} else {
								if (android.os.Build.VERSION.SDK_INT >= 16) {
									view.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
								} else {
									view.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
							}
							// Returning here skips the colour step, because the image already
							// fills the background.
							return;
						} else {
							// 图片无法加载,恢复默认背景。
							setting.txtTheme.resetBackground(1);
							curBkg = setting.txtTheme.background.clone();
						}
					}

					if (curBkg.gradientType == 0) {
						view.setBackgroundColor(curBkg.color);
					} else {
						int red = Color.red(curBkg.color);
						int green = Color.green(curBkg.color);
						int blue = Color.blue(curBkg.color);

						// 背景色深度比例
						final int[] ZOOM = new int[] { 0xFF, 0xF6, 0xDD, 0xD0,
								0xB9 };
						// 背景色
						final int[] ZOOM_COLOR = new int[ZOOM.length];
						for (int index = 0; index < ZOOM_COLOR.length; ++index) {
							ZOOM_COLOR[index] = Color.rgb(ZOOM[index] * red / 0xFF,
									ZOOM[index] * green / 0xFF, ZOOM[index] * blue / 0xFF);
						}
						// gradientType - 1 indexes Orient, which lists eight orientations.
						GradientDrawable gd = new GradientDrawable(
								Orient[curBkg.gradientType - 1], ZOOM_COLOR);
						gd.setDither(true);// 设置抖动
						view.setBackgroundDrawable(gd);
					}

				}
			} catch (Error err) {
				err.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 上一张屏幕图片记录. */
	public Bitmap lastScreen;

	/** 屏幕截图。 */
	public Bitmap createScreenShots(View view) {
		// The dirty rectangle is reset before PageTurnAnimation captures the view.
		setDirtyRect(null);
		return PageTurnAnimation.captureView(view);
	}

	/** 获取翻页动画效果。 */
	public AnimationEffect getAnimationFX(int orient) {

		FxSettings animEffect = setting.fx;
		AnimationEffect fxAnim = null;
		switch (orient) {
		case 'u':
		case 105: // 上一页
		{
			Logger.logInfo("AndroidKJViewer==上一页=1=");
			int type = getDocType();
			// Picture documents always use picPage. Text documents use a reused effect set up with
			// mode 4 when txtPage.type is 14, and txtPage itself otherwise.
			if (type == 3) {
				fxAnim = animEffect.picPage;
			} else {
				if (type == 1) {
					Logger.logInfo("AndroidKJViewer==上一页=2=");
				}
				if (this.setting.fx.txtPage.type == 14) {
					Logger.logInfo("AndroidKJViewer==上一页=3=");
					if (fxPrevPage == null) {
						fxPrevPage = new AnimationEffect();
					}
					fxPrevPage.setup(4, animEffect.txtPage.duration);
					Logger.logInfo("AndroidKJViewer==上一页=4=");
					fxAnim = fxPrevPage;
				} else {
					Logger.logInfo("AndroidKJViewer==上一页=5=");
					fxAnim = animEffect.txtPage;
				}

			}
		}
			break;
		case 106:
		case 't': // 下一页
		{
			Logger.logInfo("AndroidKJViewer==下一页=");
			int type = getDocType();
			if (type == 3) {
				fxAnim = animEffect.picPage;
			} else {
				if (type == 1) {
					Logger.logInfo("AndroidKJViewer==下一页=1=");
				}
				if (this.setting.fx.txtPage.type == 14) {// 是否是模拟翻页 true：模拟翻页 false :正常的横向移动
					Logger.logInfo("AndroidKJViewer==下一页=2=");
					if (fxNextPage == null) {
						fxNextPage = new AnimationEffect();
					}
					Logger.logInfo("AndroidKJViewer==下一页=3=");
					// Mode 3 is the next-page counterpart of the mode 4 used for the previous
					// page.
					fxNextPage.setup(3, animEffect.txtPage.duration);
					fxAnim = fxNextPage;
				} else {
					Logger.logInfo("AndroidKJViewer==下一页=4=");
					fxAnim = animEffect.txtPage;
				}
			}
		}
			break;
		case 'x': // 默认
			fxAnim = animEffect.fileChange;
			break;
		case 123: // 开始翻转
			fxAnim = animEffect.navigate;
			break;
		case 124: // 停止翻转。
			fxAnim = animEffect.navigate;
			break;
		case 'm':
			fxAnim = animEffect.fileChange;
			break;

		default:
			fxAnim = null;
			break;
		}
		return fxAnim;
	}

	/** 更改翻页模式 */
	public void changePageMode(boolean pageTurning) {
		try {

			// Indexes 0 and 1 are pan and drag in both tool sets built by createDocument. The tool
			// name is saved so createDocument reselects it next time, and any exception, such as
			// having no document, is ignored.
			ToolManager tm = doc.getToolManager();
			if (pageTurning) {
				Tool t = tm.getTool(0);// PAN
				tm.setActiveTool(t);
				setting.common.txtDefTool = "Text.PanTool";
			} else {
				Tool t = tm.getTool(1);// DRAG
				tm.setActiveTool(t);
				setting.common.txtDefTool = "Text.DragTool";
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 用己保存的截图和传入的bitmap创建翻页动画。
	 */
	public PageTurnAnimation createBmpAnimator(Bitmap newBmp,
			AnimationEffect fxAnim) {
		// Returns null when no live screenshot is saved; newBmp is then left untouched for the
		// caller. Otherwise lastScreen is handed over and cleared.
		PageTurnAnimation animator = null;
		if (lastScreen != null && !lastScreen.isRecycled()) { // 有截图保存的情况。
			Bitmap oldBmp = lastScreen;
			lastScreen = null;
			animator = createBmpAnimator(oldBmp, newBmp, fxAnim);
		}
		return animator;
	}

	/**
	 * 根据传入的oldBmp和newBmp创建翻页动画，任一为空时回收图片并返回null。
	 */
	public PageTurnAnimation createBmpAnimator(Bitmap oldBmp, Bitmap newBmp,
			AnimationEffect fxAnim) {
		// With both bitmaps, it builds an animator over the text-theme background. If either is
		// missing, it recycles whichever one exists, requests garbage collection and returns null.
		PageTurnAnimation animator = null;
		if (newBmp != null && oldBmp != null) { // 有截图保存的情况。
			animator = new PageTurnAnimation(this, activity, oldBmp, newBmp,
					fxAnim, setting.txtTheme.background);
		} else {
			if (oldBmp != null && !oldBmp.isRecycled()) {
				oldBmp.recycle();
			}

			if (newBmp != null && !newBmp.isRecycled()) {
				newBmp.recycle();
			}
			System.gc();
		}
		return animator;
	}

	/**
	 * 在界面上绘制翻页动画的当前帧。
	 * */
	public void bmpAnimatorDraw(View context, Canvas canvas,
			PageTurnAnimation animator) {

		if (animator != null) {
			// The finished state is read before drawing, so the final frame is drawn before
			// release. While running, invalidate schedules the next frame; after the end, it
			// redraws only in auto-scroll mode.
			boolean isStop = animator.isFinished(); // 保存一次性判断值，避免多线程同步问题。
			try {
				animator.drawFrame(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			if (isStop) {
				animator.release(); // 结束动画。
				if (isAutoScrollMode()) {
					context.invalidate();
				}
			} else {
				context.invalidate();
			}
		}
	}

	/** 显示批注上下文菜单。 */
	@Override
	public void showContextMenu(ContextMenu2 ctxMenu) {
		// Only an annotation (CharSpan) in a text document gets the floating
		// colour/share/copy/delete toolbar; every other menu goes to the base class.
		if (this.getDocType() == 1 && ctxMenu != null
				&& ctxMenu.target != null && ctxMenu.target instanceof CharSpan) {
			// The same string resource ids are passed twice, and the click handler compares
			// v.getId() against them, so they also serve as the button ids.
			final int[] INT_MENU = { R.string.anno_menu_change_color,
					R.string.anno_menu_share, R.string.anno_menu_copy,
					R.string.anno_menu_delete };
			final CharSpan anno = (CharSpan) ctxMenu.target;
			DialogHelper.showFloatingPanel(getActivity(), INT_MENU, INT_MENU,
					ctxMenu.anchor, 2, ctxMenu.target, new FloatingTextToolbar.ToolbarListener() {
						@Override
						public void onClick(View v, Object data) {
							int menuId = v.getId();
							if (menuId == R.string.anno_menu_share) {
								AndroidUtils.shareText(v.getContext(), anno.text);
							} else if (menuId == R.string.anno_menu_copy) {
								AndroidUtils.copyToClipboard(v.getContext(),
										anno.text);
							} else if (menuId == R.string.anno_menu_delete) {
								TextDocument doc = (TextDocument) AndroidKJViewer.this.doc;
								SpanSet sane = doc.getAnnotations();
								// The contains check skips annotations no longer in the set. After
								// a change, annotations are saved and the cached pages are
								// refreshed.
								if (sane != null && sane.contains(anno)) {
									sane.remove(anno);
									// 保存批注。
									doc.saveAnnotations();
									// 清空缓存，重新显示。
									refresh(true, null);
								}
							} else if (menuId == R.string.anno_menu_change_color) {
								// A colour of 0 means the annotation has none, so the picker
								// starts from the theme's annotation background colour.
								int color = (anno.color != 0) ? anno.color
										: setting.txtTheme.selectionColors.annoBkgColor;
								DialogHelper.showTitledDialog(v.getContext(),
										color, R.string.txt_set_theme_bkg_color,
										true,
										new ColorPickerDialog.ColorChangeListener() {

											@Override
											public void onColorChanged(int color) {
												TextDocument doc = (TextDocument) AndroidKJViewer.this.doc;
												SpanSet sane = doc.getAnnotations();
												if (sane != null && sane.contains(anno)) {
													anno.color = color;
													// 保存批注。
													doc.saveAnnotations();
													// 清空缓存，重新显示。
													refresh(true, null);
												}

											}
										});
							}
						}
					});
		} else {
			super.showContextMenu(ctxMenu);
		}
	}

	/**
	 * 显示选项菜单。
	 * 
	 * @param menuId
	 *            菜单类别，11、12 为命令菜单，13 为退出全屏。
	 */
	public void showOptionsMenu(int menuId) {
		// An open document leaves any special mode first. Category 13 only leaves full screen, and
		// the reading position is saved in every case.
		if (this.isOpen()) {
			setNormalMode();
		}

		if (menuId == 13) {
			if (setting.isFullScreen()) {
				setFullScreen(false);
			}
		} else {
			int[] menu = getViewerCmdByCategory(menuId);
			DialogHelper.showTextToolbarMenu(activity, this, menu);
		}
		saveReadPos(true);
	}

	/** 根据菜单类型返回要显示的菜单项。 */
	private int[] getViewerCmdByCategory(int menuType) {
		// 11 and 12 choose chapter-based or plain command lists. Commands that viewerCmdIsEnable
		// rejects are dropped, and the result is null for an unknown category or when nothing
		// remains.
		int[] cmds = null;
		switch (menuType) {
		case 11:
			cmds = ((doc != null && doc.isChapterBased()) ? MenuCommands.chapterSingleCmds
					: MenuCommands.singleCmds);
			break;
		case 12:
			cmds = ((doc != null && doc.isChapterBased()) ? MenuCommands.chapterArrangeCmds
					: MenuCommands.arrangeCmds);
			break;
		}

		if (cmds != null) {
			ArrayList<Integer> visibleCmds = new ArrayList<Integer>();
			for (int i = 0; i < cmds.length; ++i) {
				if (viewerCmdIsEnable(cmds[i])) {
					visibleCmds.add(cmds[i]);
				}
			}
			if (visibleCmds.size() > 0) {
				cmds = new int[visibleCmds.size()];
				for (int i = 0; i < cmds.length; ++i) {
					cmds[i] = visibleCmds.get(i);
				}
			} else {
				cmds = null;
			}
		}
		return cmds;
	}

	/**
	 * 判断当前是否处于拖拽模式。
	 * 
	 * @return 返回true，则表示拖拽模式。
	 */
	public boolean isPaperMode() {
		// False when nothing is open; otherwise it compares the active tool name with
		// "Text.DragTool" ignoring case.
		return (this.isOpen() && "Text.DragTool".equalsIgnoreCase((String) this
				.getActiveTool().getName()));
	}

	/** 执行阅读时的命令。 */
	@Override
	public boolean onViewerCmd(int cmd) {
		// Handlers are tried in order: frame, owner key handler, open document, then
		// mCommandHandler. The first one that returns true ends the chain.
		boolean ret = frame != null && frame.onViewerCmd(cmd);
		if (!ret) {
			ret = (owner != null && owner.handleKey(cmd));
			if (!ret) {
				ret = (isOpen() && this.doc.dispatchCommand(cmd));
				if (!ret) {
					ret = (mCommandHandler != null && mCommandHandler
							.onViewerCmd(cmd));
				}
			}
		}
		return ret;
	}

	/** 判断命令是否可用。 */
	@Override
	public boolean viewerCmdIsEnable(int cmd) {
		// Commands not listed fall to the base class. Among those listed, 112 is off for pictures,
		// 135 and 137 are on only for pictures, and 110 and 138 follow the system auto-brightness
		// state.
		final int docType = getDocType();
		boolean isEnable = true;
		switch (cmd) {
		case 103:
		case 133:
		case 134:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
			break;
		case 110:
		case 138:
			isEnable = NetworkChecker.isAutoBrightness(this.getActivity());
			break;
		case 112:
			if (docType == 3)
				isEnable = false;
			break;
		case 135:
		case 137:
			if (docType != 3)
				isEnable = false;
			break;
		case 136:
			isEnable = (docType == 1 || docType == 3);
			break;
		case 139:
			isEnable = (docType == 2 && isFormat("EPUB"));
			break;
		case 140:
			isEnable = (docType == 1 && isFormat("EPUB2"));
			break;
		case 142:
			isEnable = (docType == 1 || docType == 2);
			break;
		case 174:
			isEnable = (docType == 3 || docType == 2);
			break;
		case 197:
			isEnable = ReaderFeatures.getInstance().isEnabled(this.getActivity());
			break;
		default:
			isEnable = super.viewerCmdIsEnable(cmd);
			break;
		}
		return isEnable;
	}

	/** 处理子界面返回的结果。 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for request codes it does not handle so the caller can treat them. A
		// resultCode of 0 (RESULT_CANCELED) skips most branches.
		boolean result = true;
		switch (requestCode) {
		case 107:
		{
			// Settings are written before being reapplied, then the work area is resized; result
			// 107 also reloads the reading history.
			settingDao.writeSettings(setting);
			resetKJViewerEnv();
			fireChangeWorkAreaSizeEvent(null);
			if (resultCode == 107) {
				loadReadHistory();
			}
			break;
		}
		case 109: // 浏览本地文件时。
			if (resultCode != 0) {
				String path = data.getStringExtra("OP_OPEN_FILE_PATH");
				if (path != null) {
					// 如果是PDF文件，则需要调用专门的程序打开。
					if (PluginUtil.isPdfFile(path)) {
						// 0 opens the PDF here. 2 means another app opened it, so this activity
						// finishes and the path is added to history. Other values do nothing.
						int ret = PluginUtil.openDocument(getActivity(), path, 176);
						if (ret == 0) {
							asyncOpenFile(path, 109);
						} else if (ret == 2) {
							getActivity().finish(); // 使用第三方软件打开PDF电子书，并退出阅读程序。
							DialogHelper.addToHistory(getActivity(), path);
						}
					} else {
						asyncOpenFile(path, 109); // 其他电子书的打开。
					}
				}
			}
			break;

		case 112:// 选择本地图片
			if (resultCode != 0)
			{
				try {
					Uri uri0 = data.getData();
					if (uri0 != null) {
						ContentResolver cr0 = this.getActivity()
								.getContentResolver();
						// Column 1 of the first row is read as the path; any failure, including a
						// null or empty cursor, is swallowed by the catch blocks.
						Cursor cur0 = cr0.query(uri0, null, null, null, null);
						cur0.moveToFirst();
						String path = cur0.getString(1);
						cur0.close();
						if (path != null) {
							setting.txtTheme.background.setImagePath(path);
							fireChangeThemeEvent(null);
						}
					}
				} catch (Error er) {
				} catch (Exception ioExc) {
				}
			}
			break;
		case 142: {
			if (resultCode != 0) {
				String path = "file://" + data.getStringExtra("OP_OPEN_FILE_PATH");
				setting.txtTheme.font.fontName = path;
				fireChangeThemeEvent(null);
			}
		}
		break;

		case 152: {
			if (resultCode != 0) {
				Uri uri0 = data.getData();
				if (uri0 != null) {
					try {
						ContentResolver cr0 = activity
								.getContentResolver();
						Cursor cur0 = cr0.query(uri0, null, null, null, null);
						String path;
						try {
							cur0.moveToFirst();
							path = cur0.getString(1);
						} finally {
							cur0.close();
						}

						SharedPreferences shareEtheme = activity
								.getSharedPreferences("IKanHotNovel",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editEtheme = shareEtheme.edit();
						editEtheme.putBoolean(
								"txt_set_theme_bkg_use_img_v2", true);
						editEtheme.putString("txt_set_theme_bkg_img_v2",
								path);
						editEtheme.commit();
						setting.txtTheme.background.setImagePath(path);
						fireChangeThemeEvent(null);
					} catch (Error err) {
					} catch (Exception excp) {
					}
				}
			}

		}
		break;

		case 130: {// 选择目录中的章节。
			if (resultCode != 0) {
				ChapterItem item = (ChapterItem) data
						.getSerializableExtra("OP_CHOOSE");
				if (item != null) {
					// The chapter's path is joined to the current document's archive path and
					// opened as a new file.
					asyncOpenFile(ArchivePath.join((String) doc.getFilePath(),
							item.path), 109);
				}
			}
			break;
		}

		case 174:
			// Runs regardless of resultCode: the background is rebuilt and the night-mode control
			// is updated.
			changeViewBkg(getActiveView(), true);
			if (frame != null) {
				frame.getReaderBottomNew().setnightModel(
						readingIsDaytimeMode());
			}

			break;
		case 111:
			// Result codes below 100 pick a chapter and values above 100 return edited bookmarks;
			// 100 and 0 only reach the background rebuild at the end.
			if (resultCode != 0) {
				if (resultCode < 100) {
					if (this.isFormat("EPUB")) {
						ChapterItem item = (ChapterItem) data
								.getSerializableExtra("OP_CHOOSE");
						// The chapter number is scaled by 10^10 into a seek position, e.g. path
						// "3" gives 30,000,000,000.
						long pos = Integer.parseInt(item.path) * 10000000000L;
						doc.seekTo(pos);
					} else if (this.isFormat("CHM")
							|| this.isFormat("EPUB2")
							|| this.isFormat("KOT")) {
						ChapterItem item = (ChapterItem) data
								.getSerializableExtra("OP_CHOOSE");
						if (item != null) {
							currentFilePath = ArchivePath.join(
									(String) doc.getFilePath(), item.path);
							asyncOpenFile(currentFilePath, null, 109);
						}

					} else {
						if (doc != null && doc.isTextBook()) {
							// For text books, chapters serialized as bytes replace the document's
							// bookmark list before jumping.
							byte[] data2 = data.getByteArrayExtra("OP_CHAPTERS");
							ArrayList<Bookmark2> chapters = Bookmark2.fromBytes(data2);
							if (chapters != null) {
								doc.setBookmarks(chapters);
							}
						}

						Bookmark2 bm = (Bookmark2) data
								.getSerializableExtra("OP_CHOOSE");
						if (bm != null) {
							jumpToBm(new TextPosition(bm.position));
						}
					}
				} else if (resultCode != 100) {
					ArrayList list = (ArrayList) data
							.getSerializableExtra("OP_BOOKMARS");
					if (list != null) {
						List bookmarks = doc.getBookmarks();
						// The document's own list is cleared and refilled in place, then saved
						// with the online-book flag.
						bookmarks.clear();
						bookmarks.addAll(list);
						boolean isAlchemyBooks = isOnlineBook;
						doc.saveBookmarks(isAlchemyBooks);
					}
					Bookmark2 bm = (Bookmark2) data
							.getSerializableExtra("OP_CHOOSE");
					if (bm != null) {
						// KOT书签在其他章节时，先打开所在章节。
						if (this.isFormat("KOT")) {
							ChapterItem item = new ChapterItem(bm.chapterName,
									Long.toString(bm.chapterIndex),
									(short) 0, true);
							boolean isDif;
							try {
								// A chapter index that differs, or that cannot be compared, makes
								// the bookmark's chapter open synchronously before the jump.
								isDif = !String.valueOf(doc.getChapterIndex())
										.equals(item.path);
							} catch (Exception err) {
								isDif = true;
							}
							if (isDif) {
								currentFilePath = ArchivePath.join(
										(String) doc.getFilePath(), item.path);
								openFile(currentFilePath, null, 109);
							}
						}
						jumpToBm(new TextPosition(bm.position));
					}
				}
			}
			// Every 111 result, including cancellation, ends with a forced background rebuild.
			changeViewBkg(getActiveView(), true);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/** 返回定时器控制对象。 */
	@Override
	public TimerTask createTimerTask(long delay, long period, TimerCallback call) {
		// The task is started immediately with the given delay and period before it is returned.
		AndroidTimerTask task = new AndroidTimerTask(this, call);
		task.start(delay, period);
		return task;
	}

	/** 设置屏幕亮度。 */
	public void setBrightness(int value) {
		// Stored in the setting so the value is kept on the next write, then applied to the
		// window.
		setting.common.screenLight = value;
		NetworkChecker.setBrightness(getActivity(), value);
	}

	/** 翻页切换声效播放。 */
	@Override
	public void turnPageSoundPlay() {
		if (setting.fx.soundFx) {
			// A new thread runs for each sound. The player is created once from the raw page
			// resource, and stop followed by prepare is required by MediaPlayer before start can
			// play again from the beginning.
			new Thread() {
				@Override
				public void run() {
					try {
						if (mediaPlayer == null) {
							mediaPlayer = MediaPlayer.create(getActivity(),
									R.raw.page);
						}
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.prepare();
							mediaPlayer.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	}

	/**
	 * Reused points filled by calcLinePos; their y values become the layout's first and last line
	 * positions.
	 */
	Point2 start = new Point2();
	Point2 end = new Point2();

	/** 计算当前页首行与末行的位置。 */
	public void calcLinePos() {
		// Only text documents with a page layout are measured; other documents are left unchanged.
		if (this.doc instanceof TextDocument) {
			TextLayout layout = ((TextDocument) doc).getPageLayout();
			if (layout != null) {
				layout.layoutLine(start, layout.lines.size(), setting);
				layout.layoutLines(end, true, setting);
				layout.firstLineY = start.y;
				layout.lastLineY = end.y;
			}
		}
	}

	/***************************************************************************
	 * 听读类
	 **************************************************************************/
	/** 初始化听读 */
	public void initListenReading(boolean isOnline) {
		// Online reading needs Wi-Fi and the common voice; the Wi-Fi toast and the download
		// started here do not stop setup. Offline reading needs one of the two local voices, or
		// the user is prompted and setup ends.
		if (isOnline) {
			if (!NetworkChecker.isWifiConnected(activity)) {
				ToastUtil2.show(activity, R.string.reading_toast_wifi);
			} else if (!VoiceCache.isVoiceReady("common")) {
				VoiceCache.downloadCommonVoice(new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> state) {
						// 下载完成
					}

					@Override
					public void onFailure(HttpException error, String failMsg) {
						// 下载失败，删除残留文件
						FileUtil.deleteFile(BookDataManager.getVoiceDir()
								+ "/common.jet");
					}
				});
			}
		} else {
			if (!VoiceCache.isVoiceReady("xiaoyan") && !VoiceCache
					.isVoiceReady("xiaochun")) {
				KJApplicationInfo.youNeedToOpenNet(activity);
				return;
			}
		}

		// Selection 1 is passed to VoiceCache as true.
		int sharePreference = frame.getReadSetBar().getSharePreference();
		frame.getReadSetBar().setLocalVoiceButtonSelect(sharePreference);
		mReadingHelper = new VoiceCache(activity, sharePreference == 1);
		mReadingHelper.setAutoTurnPage(true);
		mReadingHelper.setDocument((TextDocument) doc);
		mReadingHelper.setListener(new VoiceReadingListener() {
			@Override
			public void onSpeakPaused() {

			}

			public void onSpeakProgress(int currentPercent, boolean isFirstEntry) {

			}

			@Override
			public void onSpeakResumed() {

			}

			@Override
			public void onSpeakBegin(int productionIndex) {
				frame.setspeakSelectViewVisibility(View.VISIBLE);
				if (frame.getCaptionBar().getVisibility() == View.VISIBLE) {
					frame.setControlsVisible(false);
				}

				// 记住开始时是否已经到了本章尾。
				turnPage = doc.isEndOfBook();
			}

			@Override
			public void onCompleted(String word) {
				// Only a null word continues reading. In TXT index mode the index advances by 1000
				// per step and reading stops at half the book length. For example, with length
				// 5000 the limit is 2500, so stepping from 2000 to 3000 stops with a toast.
				if (word == null) {
					mReadingHelper.setReadRange((PageRange) null); // 清除范围。

					if (mReadingHelper.isIndexMode()) {
						if (mReadingHelper.hasPendingWake()) {
							mReadingHelper.cancelPendingWake();
						}
						if (isFormat("TXT") && mReadingHelper.isIndexMode()) {
							TextDocument txtDoc = (TextDocument) doc;
							TxtDocument book = (TxtDocument) txtDoc
									.getBookInfo();
							long tempLen = book.getLength() / 2;
							txtReadIndex = txtReadIndex + 1000;
							if (txtReadIndex >= tempLen) {
								AndroidKJViewer.this.stopSpeaking(false);
								return;
							}
							stopPersent = 0;// 更新起点
							mReadingHelper.setStartRange((PageRange) null);
							mReadingHelper.setStartOffset(0);
							mReadingHelper.setTxtIndex(txtReadIndex);

							mReadingHelper.startSpeaking();
							return;
						}
					}

					// Otherwise command 116 turns the page; on success, page mode reads the new
					// page from the start unless reading began at the end.
					if (AndroidKJViewer.this
							.onViewerCmd(116)) {
						// 翻页成功后的处理
						mReadingHelper.cancelPendingWake();
						if (!mReadingHelper.isIndexMode() && !turnPage) {
							mReadingHelper.readPage((TextDocument) doc, 0);
						}
					}
				}
			}

			@Override
			public void onSpeakCut(boolean isLast) {
				frame.getReadSetBar().setSpeakCut(isLast, false);
			}

			@Override
			public void onSpeakClose() {
				AndroidKJViewer.this.stopSpeaking(true);
			}

			@Override
			public void onSpeakDown() {
				frame.getReadSetBar()
						.downloadVoice("http://voice.example/help/jet/xiaochun.jet",
								"xiaochun", R.id.rb_voice_boy);
			}

		});
	}

	/** 听读 */
	boolean turnPage = false;

	/**
	 * 停止听读。 isFromUser为true时不提示用户。
	 */
	@Override
	public void stopSpeaking(boolean isFromUser) {
		if (mReadingHelper != null) {
			if (!isFromUser) {
				ToastUtil2.show(activity, R.string.reading_quit_toast);
			}
			if (mReadingHelper.isIndexMode()) {
				onResume(true);
			}

			super.stopSpeaking(isFromUser);
			frame.setspeakSelectViewVisibility(View.GONE);
			frame.getReadSetBar().resetVoiceState();
			if (frame.getReadSetBar().getVisibility() == View.VISIBLE) {
				frame.setReadSetBarVisible(false);
			}
			mReadingHelper = null;
		}
	}

	/**
	 * Position for TXT index-mode reading: set from progress in onStop and advanced by 1000 per
	 * step in onCompleted.
	 */
	long txtReadIndex = 0;

	@Override
	public void onPostOpenFile(String filepath, boolean bSuccess, int backCmd) {
		// On success, the document is published to KJApplicationInfo.doc. When reading a text
		// document and backCmd is 106 or 175, it broadcasts and restarts speech on the new
		// chapter: index mode resets the range and starts from index 0, and page mode reads page
		// 0.
		super.onPostOpenFile(filepath, bSuccess, backCmd);
		// the catalogue and bookmark pages work on the document open here
		if (bSuccess) {
			KJApplicationInfo.doc = doc;
		}
		// 听读中打开了新的章节时，继续听读。
		if (mReadingHelper != null && mReadingHelper.isReading()
				&& doc instanceof TextDocument
				&& (backCmd == 106 || backCmd == 175)) {
			Intent intent = new Intent("com.free.hot.os.android.vicereading.MY_BROADCAST");
			activity.sendBroadcast(intent);
			turnPage = false;
			if (mReadingHelper.hasPendingWake()) {
				mReadingHelper.cancelPendingWake();
			}
			if (mReadingHelper.isIndexMode()) {
				stopPersent = 0;// 更新起点
				mReadingHelper.setStartRange((PageRange) null); // 清除范围。
				mReadingHelper.setStartOffset(0);

				mReadingHelper.resetReadPosition();
				mReadingHelper.setTxtIndex(0);
				mReadingHelper.startSpeaking();
			} else {
				mReadingHelper.setPageIndex(0);
				if (backCmd == 105) {
					mReadingHelper.readPage((TextDocument) doc, 0);
				} else {
					mReadingHelper.readPage((TextDocument) doc, 0);
				}
			}

		}
	}

	/** 朗读中停止的比例. */
	float stopPersent;

	/** 停止阅读时记录当前的阅读位置。 */
	public void onStop() {
		// Acts only while reading, without the no-reset flag, outside the custom edition and with
		// a document. The TXT index is length * progress / 2, e.g. length 10,000 at 0.3 gives
		// 1500, and speech restarts from there.
		if (mReadingHelper != null && mReadingHelper.isReading()) {
			if (!mReadingHelper.isNoReset() && !AppSettings.getInstance().isCustomEdition()
					&& doc != null) {

				stopPersent = doc.getProgress();

				if (isFormat("TXT")) {
					TextDocument txtDoc = (TextDocument) doc;
					TxtDocument book = (TxtDocument) txtDoc
							.getBookInfo();
					float tempPersent = doc.getProgress();
					long idx = (long) (book.getLength() * tempPersent / 2.0F);
					txtReadIndex = idx;
					mReadingHelper.setTxtIndex(idx);
				}
				mReadingHelper.startSpeaking();
			}
		}
	}

	/**
	 * 从停止的位置恢复阅读。
	 * 
	 * @param stopReading
	 *            true 时跳转成功后不再继续朗读。
	 */
	public void onResume(boolean stopReading) {
		// The custom edition jumps to 88%. Otherwise a resume link is followed through PageJumper;
		// success reads from page start unless stopReading is set, and failure or a missing link
		// falls back to jumpToPersent.
		if (mReadingHelper != null && mReadingHelper.isReading()) {
			if (null != mReadingHelper) {
				mReadingHelper.setNoReset(false);
			}
			if (!mReadingHelper.isNoReset()) {
				mReadingHelper.cancelPendingWake();

				if (AppSettings.getInstance().isCustomEdition()) {
					jumpToPercentage(0.88f);
				} else {
					String link = mReadingHelper.getResumeLink();
					if (link != null) {
						PageJumper jumper = new PageJumper(
								activity, this);
						jumper.setOnJumpListener(new PageJumper.OnJumpListener() {
							@Override
							public void onJumpSuccess() {
								if (!stopReading) {
									mReadingHelper.setPageIndex(0);
									mReadingHelper.readFrom(0, true);
								}
							}

							@Override
							public void onJumpFaild() {
								jumpToPersent();
							}
						});
						jumper.jump(link);
					} else {
						jumpToPersent();
					}
				}
			}

		}
	}

	/** 跳转到停止阅读的比例，重新开始听读。 */
	private void jumpToPersent() {
		if (mReadingHelper != null) {
			// For example, read progress 0.05 plus stopPersent 0.4 jumps to 0.45 and reads from
			// the page start; nothing happens when the sum is 0 or below.
			float persent = mReadingHelper.getReadProgress() + stopPersent;
			if (persent > 0) {
				jumpToPercentage(persent);
				mReadingHelper.setPageIndex(0);
				mReadingHelper.readFrom(0, false);
			}
		}
	}

	public void setOnFunListener(OnFunListener listener) {
		this.mOnFunListener = listener;
	}

}
