/*
 * Hosts the book reader view: onCreate takes the book path from saved state or from a
 * "com.free.hot.OPEN_BOOK" intent, builds the AndroidKJFileViewFrame, copies book and chapter
 * extras into static fields, and registers headset, phone-state and EventBus listeners. Those
 * static fields (book id, name, chapter index and oid, chapter file path) are what ReaderHandler
 * and onNewIntent pass to openFile. Pausing, saving state and destroying all write the reading
 * position through the BookDataManager singleton. For "KOT" documents, progress also goes to the
 * cloud; for other files, the path is added to history. Headset unplug and an incoming call pause
 * voice reading, and plug-in or an idle line resumes it.
 */
package com.free.hot.os.android.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.base.R;
import com.free.hot.cache.BookDocument;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.ViewerController;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileStorage;
import com.free.hot.os.android.model.AndroidKJViewer;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.UserAnalyticsService;
import com.free.hot.os.android.model.nbs.NBSLoginInfo;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.ui.activity.ChapterAcitvity;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.ActivityStack;
import com.free.hot.os.android.util.AppSettings;
import com.free.hot.os.android.util.DebugLog;
import com.free.hot.os.android.util.IntentFactory;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.StringUtils;
import com.free.hot.os.android.vicereading.VoiceCache;
import com.zh.base.thread.Logger;

import java.lang.ref.WeakReference;

import org.simple.eventbus.EventBus;

/**
 * Subclasses change behaviour through handleBack, createReader, configureReader and onReaderReady,
 * all called from onCreate or the back paths.
 */
public class KingReaderApp extends Activity {

	/**
	 * Static, so it is shared by every instance. Nothing in this class reassigns it;
	 * getCurrBookChapterFilePath hands it to openFile from both the handler and onNewIntent.
	 */
	protected static String currBookChapterFilePath = "";
	/**
	 * Set by readBookExtras from "BOOKID" (-1 when the extra is absent) and mirrored into
	 * KJApplicationInfo.readBookId.
	 */
	protected static long bookId;
    protected static String bookName;
    
    /**
     * Written only through setChapterInfo, and -1 when the intent carries no chapter extras.
     */
    private static int chapterIndex;
    private static int chapterOid;
    
    protected static String bookIconUrl;
    protected static String author;
    
    /**
     * Built in releaseResources for "KOT" documents when still null. It feeds uploadCloudProgress,
     * and the dialog cancel paths use it to delete the book's local file.
     */
    private BookUrl cloudBookInfo;

    /**
     * Set when BACK or MENU goes down and cleared on the next key up, so a key up only acts when
     * its key down reached this activity.
     */
    private boolean keyBackPressed = false;

    private boolean flagM = false;
    private boolean activityResultReceived = false;
    private boolean autoSaveEnabled = true;
    /**
     * Copied into BookActionHelper.readingPending during release; both decline paths reset it to
     * false.
     */
    private boolean cloudSyncPending = false;

    /**
     * Starts true, turns false in onResume and true again in onStop.
     */
    protected boolean inBackground = true;

    protected AndroidKJFileViewFrame reader;
    
    protected ReaderHandler handler;
    
    protected long startTime = 0;
    
	/**
	 * Holds the activity weakly, so a queued message does not keep a finished activity alive; if
	 * the activity is gone, message 1 does nothing.
	 */
	public static class ReaderHandler extends Handler {
		WeakReference<KingReaderApp> appRef;
		
		public ReaderHandler(KingReaderApp reader) {
			super();
			this.appRef = new WeakReference<KingReaderApp>(reader);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				KingReaderApp reader = appRef.get();
				if(reader!=null){
					Logger.logInfo("KingReaderApp==handleMessage==1=");
					// Reopens the current chapter from the static book id, chapter oid and chapter
					// path, not from any message payload.
					reader.reader.getKJViewer().openFile(bookId, getChapterOid(), getCurrBookChapterFilePath(), false);
				}
				break;

			default:
				break;
			}
		}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.trace("flglog", "onNewIntent   " + System.currentTimeMillis());
        try {
            String action = intent.getAction();
            Logger.logInfo("KingReaderApp==onNewIntent=");
            // Only the open-book action is handled. readBookExtras must run first so the static
            // ids and chapter oid are updated before openFile reads them.
            if ("com.free.hot.OPEN_BOOK".equals(action)) {
                readBookExtras(intent);
                Logger.logInfo("KingReaderApp==openBookPath=");
                String openBookPath =getCurrBookChapterFilePath();
                reader.getKJViewer().openFile(bookId, getChapterOid(), openBookPath, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings may still be null before the config is loaded; screen mode 2 skips the
        // draw-under-system-bars flags.
        if (KJApplicationInfo.setting != null && KJApplicationInfo.setting.common.screenMode != 2) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        handler = new ReaderHandler(this);
        String openBookPath = null;
        DebugLog.trace("flglog", "当前时间8:   " + System.currentTimeMillis());
        // initialize application data model
        if (savedInstanceState != null) {
            // activity has been re-created after being destroyed by the system
            KJApplicationInfo.startService(this);

            KJApplicationInfo.loadConfig(this);
            KJApplicationInfo.loadHistory(this);
            NBSLoginInfo bi = BookDataManager.getInstance().loadLogin();
            if(bi != null){       
                KJApplicationInfo.loadCloud(this, bi.userName);
            }
            if (StringUtils.isEmpty(KJApplicationInfo.nbsApi.getUserId()) && (bi != null)) {
                KJApplicationInfo.nbsApi.setLoginInfo(bi);
            }

            // "fullpath" is written by onSaveInstanceState only for "KOT" documents, so other
            // formats fall through to the intent.
            if (savedInstanceState.containsKey("fullpath")) {
                openBookPath = savedInstanceState.getString("fullpath");
            }
        }
        KJApplicationInfo.initActivityEnv(this, Configuration.ORIENTATION_UNDEFINED);

        KJApplicationInfo.kingreaderApp = this;

        // A restored path takes precedence; the intent is read only when none was restored.
        if (StringUtils.isEmpty(openBookPath)) {
            Intent intent = this.getIntent();
            String action = intent.getAction();
            if ("com.free.hot.OPEN_BOOK".equals(action)) {
                Bundle bundle = intent.getExtras();
                // The path is stored under the key whose value is the Intent.ACTION_VIEW string,
                // not under the intent data.
                openBookPath = bundle.getString(Intent.ACTION_VIEW);
                if (openBookPath != null ) {
                    openBookPath = Uri.decode(openBookPath);
                    // If decoding produced the U+FFFD replacement character, the raw undecoded
                    // extra is used instead.
                    if (openBookPath.indexOf('\ufffd') != -1) {
                        openBookPath = bundle.getString(Intent.ACTION_VIEW);
                    }

                    if (openBookPath.startsWith("file://")) {
                        openBookPath = openBookPath.substring(7);
                    } else if (openBookPath.startsWith("file:/")) {
                        openBookPath = openBookPath.substring(5);
                    }
                }

            }
        }
        DebugLog.trace("flglog", "当前时间9:   " + System.currentTimeMillis());
        DebugLog.trace("flglog", "openBookPath:   " + openBookPath);
        // configureReader sets the caption from the static fields as they stand. readBookExtras
        // then refreshes it from this intent once the frame exists.
        reader = createReader(openBookPath);
        configureReader();

        setContentView(reader);
        readBookExtras(getIntent());

        onReaderReady();
        onSetupComplete();
        ActivityStack.getInstance().add(this);

       
        // Requires the layout of the frame set above to contain R.id.back. The arrow first hides
        // the bottom controls if shown, then always leaves, unlike the back key, which only hides
        // them.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(reader != null && reader.isReaderBottomShown()){
                    reader.setControlsVisible(false);
                }
                Logger.logInfo("KingReaderApp=onBack=4=");
                handleBack();
            }
        });
        // Everything registered here is released in onDestroy.
        registerHeadsetReceiver();
        registerPhoneStateReceiver();
        EventBus.getDefault().register(this);

    }

    /**
     * Back and the back arrow leave the reader; onPause and releaseResources keep the reading
     * place. ZZReaderApp overrides it with its exit dialog.
     */
    protected void handleBack() {
        finish();
    }

    /**
     * The frame receives this activity's handler and the resolved path, which may be null when
     * neither saved state nor the intent supplied one.
     */
    protected AndroidKJFileViewFrame createReader(String openBookPath) {
        AndroidKJFileViewFrame viewFrame = new AndroidKJFileViewFrame(this,handler, openBookPath);
        return viewFrame;
    }

    protected void configureReader() {
        reader.setId(R.string.app_name);
        reader.updateCaptionInfo(bookName, bookId);
        reader.setBackgroundColor(Color.WHITE);
        reader.setDrawingCacheBackgroundColor(Color.WHITE);
        // A book file's catalogue is the chapter screen, whose result (request 111) the viewer
        // applies; a file has nothing to download. ZZReaderApp sets its own listener.
        reader.getKJViewer().setOnFunListener(new AndroidKJViewer.OnFunListener() {
            @Override
            public void onDownload() {
            }

            @Override
            public void toCatalogue() {
                startActivityForResult(new Intent(KingReaderApp.this, ChapterAcitvity.class), 111);
            }
        });
    }

    protected void onReaderReady() {
    }

    private void onSetupComplete() {

    }
    /**
     * Headset "state" 0 (unplugged) pauses voice reading and 1 (plugged) resumes it. Other values
     * and a missing extra are ignored.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {// 没有连接
                        setReadingPaused(true);
                    } else if (intent.getIntExtra("state", 0) == 1) {// 连接
                        setReadingPaused(false);
                    }
                }
            }

        }

    };

    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at
        // once; with nothing plugged in, that calls setReadingPaused(true), which acts only if
        // reading is running.
        registerReceiver(headsetReceiver, filter);
    }

    public void unregisterHeadsetReceiver() {
        // Nulling the field after unregistering makes a repeated call a no-op.
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    public BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    handleCallState(context, intent);
                }
            }
        }

        // The state comes from TelephonyManager rather than the intent extras. Idle resumes,
        // ringing pauses, and off-hook leaves the current state as it is.
        public void handleCallState(Context ctx, Intent intent) {
            if (intent != null) {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(TELEPHONY_SERVICE);
                if (tm != null) {
                    int state = tm.getCallState();
                    switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        setReadingPaused(false);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        setReadingPaused(true);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    };

    private void registerPhoneStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneStateReceiver, filter);
    }

    /**
     * Same one-shot unregister as the headset receiver.
     */
    public void unregisterPhoneStateReceiver() {
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    /**
     * Must match the "fullpath" literal that onCreate reads back.
     */
    private final String fullPathKey = "fullpath";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // keep UI-related data, like bookmark re-creation
        try {
            ViewerController viewer = reader.getKJViewer();
            if (viewer.isFormat("KOT")) {
                // Only "KOT" documents save their book id, cast to String, as the path to reopen.
                outState.putString(fullPathKey, (String) viewer.doc.getBookId());
            }
            // The viewer's setting store is pointed at the BookDataManager singleton before any
            // save, the same step taken in onPause and releaseResources.
            if(viewer.settingDao != BookDataManager.getInstance()){
                viewer.settingDao = BookDataManager.getInstance();
            }
            viewer.saveReadPos(true);
            viewer.saveSetting();
            // The superclass state is saved only after the position and settings; any exception
            // skips it and is only printed.
            super.onSaveInstanceState( outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserAnalyticsService.beginAnalyseUser(this);
        AndroidKJViewer viewer = reader.getKJViewer();

        // The viewer is already typed AndroidKJViewer, so this test only rules out null.
        if (viewer instanceof AndroidKJViewer) {
            viewer.onResume(false);
        }

        inBackground = false;
    }

    @Override
    public void onPause() {
        // Order: save the position locally, push cloud progress with reading=false, then pause
        // voice reading if it is running. Exceptions and Errors are swallowed so pausing never
        // fails.
        super.onPause();
        try{
            UserAnalyticsService.endAnalyseUser(this);
            ViewerController viewer = null;
            if (reader != null) {
                viewer = reader.getKJViewer();
                if(viewer.settingDao != BookDataManager.getInstance()){
                    viewer.settingDao =  BookDataManager.getInstance();
                }
                viewer.saveReadPos(true);
                // Only acts for "KOT" books already present in the cloud history.
                syncReadPosition(viewer, false);
                if(viewer.mReadingHelper != null && viewer.mReadingHelper.isReading()){
                    reader.getReadSetBar().pauseReading();
                }
            }
        }catch(Exception e){
            
        }catch(Error e){
            
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        AndroidKJViewer viewer = reader.getKJViewer();
        // As in onResume, the instanceof test works as a null check.
        if (viewer instanceof AndroidKJViewer) {
            viewer.onStop();
        }
        
        inBackground = true;
       
      
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.info("RESOURCE", "KingreaderApp--------------------------onDestroy");
        Logger.logInfo("KingReaderApp=onDestroy=0=");
        Logger.logInfo("KingReaderApp=onDestroy=1=");
        // The viewer's loading dialog is dismissed before the window goes, so it is not left
        // attached to a destroyed activity.
        if(reader != null){
            AndroidKJViewer viewer = reader.getKJViewer();
            Logger.logInfo("KingReaderApp=onDestroy=2=");
            if(viewer != null && viewer.kjViewerCallback != null){
                Logger.logInfo("KingReaderApp=onDestroy=3=");
                LoadingDialog dlg = viewer.kjViewerCallback.getLoadingDialog();
                Logger.logInfo("KingReaderApp=onDestroy=4=");
                if( dlg != null){
                    if(dlg.isShowing()){
                        dlg.dismiss();
                    }
                }
            }
            Logger.logInfo("KingReaderApp=onDestroy=5=");
        }
        
        Logger.logInfo("KingReaderApp=onDestroy=8=");
        // After the position and progress are saved, the receivers, EventBus registration and the
        // ActivityStack entry are removed.
        releaseResources();
        
        Logger.logInfo("KingReaderApp=onDestroy=10=");
        unregisterHeadsetReceiver();
        
        Logger.logInfo("KingReaderApp=onDestroy=11=");
        unregisterPhoneStateReceiver();
        
        Logger.logInfo("KingReaderApp=onDestroy=12=");
        EventBus.getDefault().unregister(this);
        Logger.logInfo("KingReaderApp=onDestroy=13=");
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public void finish() {
        super.finish();      
    }

    /**
     * Finishes through Activity.finish directly, clears queued handler work, saves settings, then
     * either syncs cloud progress ("KOT") or records the file in history. It then releases the
     * frame, resets the global reader state and applies the orientation setting.
     */
    protected void releaseResources() {
        Logger.logInfo("KingReaderApp=onDestroy=15=0==5=");
    	super.finish();
    	Logger.logInfo("KingReaderApp=onDestroy=15=");
        DebugLog.info("RESOURCE", "******KingReaderApp releaseResource");

        // Remove All Pending Posts
        handler.removeCallbacksAndMessages(null);
        
        Logger.logInfo("KingReaderApp=onDestroy=16=");
        
        ViewerController viewer = reader.getKJViewer();
        Logger.logInfo("KingReaderApp=onDestroy=17=");
        if(viewer.settingDao != BookDataManager.getInstance()){
            viewer.settingDao = BookDataManager.getInstance();
        }
        
        Logger.logInfo("KingReaderApp=onDestroy=18=");
        // For cloud books, progress is read from the document and the book info is built if none
        // exists. For other files, the document path is added to history when a BookUrl could be
        // built.
        boolean isCloud = viewer.isFormat("KOT");
        Logger.logInfo("KingReaderApp=onDestroy=19=");
        BookCollectItem cbp = null;
        
        Logger.logInfo("KingReaderApp=onDestroy=20=");
        if (isCloud) {
            Logger.logInfo("KingReaderApp=onDestroy=21=");
            KJApplicationInfo.tempOnlineState = false;

            cbp = getDocProgress(viewer);
            Logger.logInfo("KingReaderApp=onDestroy=22=");
            if (cloudBookInfo == null) {
                cloudBookInfo = buildBookInfo(viewer);
            }
            Logger.logInfo("KingReaderApp=onDestroy=23=");
        } else {
            Logger.logInfo("KingReaderApp=onDestroy=24=");
            BookUrl curbi = buildBookInfo(viewer);
            Logger.logInfo("KingReaderApp=onDestroy=25=");
            if (ListUtil.isNotNull(curbi)) {
                Logger.logInfo("KingReaderApp=onDestroy=26=");
                DialogHelper.addToHistory(this, curbi.fullPath);
            }
        }

        Logger.logInfo("KingReaderApp=onDestroy=27=");
        KJApplicationInfo.syncSetting(viewer);
        // Must be copied before uploadCloudProgress, which reads BookActionHelper.readingPending.
        BookActionHelper.readingPending = cloudSyncPending;

        Logger.logInfo("KingReaderApp=onDestroy=28=");
        // Uploads only when the document was a BookDocument, which is when getDocProgress returned
        // non-null. This happens before reader.releaseResource so the progress is taken from the
        // live document.
        if (isCloud && cbp != null) {
            Logger.logInfo("KingReaderApp=onDestroy=29=");
            uploadCloudProgress(cbp);
        }
        Logger.logInfo("KingReaderApp=onDestroy=30=");
        reader.releaseResource();
        Logger.logInfo("KingReaderApp=onDestroy=31=");
        // Clears the global markers that a reader is open: no book id, no failure reason and no
        // app reference.
        KJApplicationInfo.readBookId = -1;
        KJApplicationInfo.openFailedReason = null;
        KJApplicationInfo.kingreaderApp = null;
        
        AppSettings settings = AppSettings.getInstance();
    	settings.readerClosed = true;
    	Logger.logInfo("KingReaderApp=onDestroy=32=");
    	// Removes whatever is on top of ActivityStack; onDestroy later also removes this activity
    	// itself.
    	if(ActivityStack.getInstance().getTop() != null){
    	    Logger.logInfo("KingReaderApp=onDestroy=33=");
    	    ActivityStack.getInstance().remove(ActivityStack.getInstance().getTop());
    	}
    	Logger.logInfo("KingReaderApp=onDestroy=34=");
        applyOrientationSetting();
    }

    /**
     * Only orientation settings 2 and 3 are stored through NetworkChecker under orientationKey;
     * other values change nothing. Any failure is ignored.
     */
    private void applyOrientationSetting() {
        try {
            Logger.logInfo("KingReaderApp=onDestroy=35=");
            ViewerController viewer = reader.getKJViewer();
            Logger.logInfo("KingReaderApp=onDestroy=36=");
            switch (viewer.setting.common.orientation) {
            case 2: {
                NetworkChecker.setOrientation(this, viewer.setting.common.orientation,
                        NetworkChecker.orientationKey);
            }
                break;
            case 3: {
                NetworkChecker.setOrientation(this, viewer.setting.common.orientation,
                        NetworkChecker.orientationKey);
            }

            default:
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources. Undefined or square values are not
        // passed to the frame.
        int currentOrientation = getResources().getConfiguration().orientation;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                || currentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            reader.onConfigurationChanged(newConfig);
            AndroidKJViewer viewer = reader.getKJViewer();
            // After the frame relays the new configuration, the viewer fires its theme-change
            // event with a null argument.
            viewer.fireChangeThemeEvent(null);
        }
    }

    public AndroidKJFileViewFrame getReader() {
        return reader;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the network-settings screen opened by showNeedNetDialog; if there is
        // still no network on return, the dialog is shown again. Every other request, including
        // 111 from the catalogue, goes to the frame.
        activityResultReceived = true;
        if (requestCode == 100) {
            if (!NetworkChecker.isNetworkAvailable((Context) this)) {
                showNeedNetDialog(false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            reader.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.i("key", "onKeyDown==1=" + (keyCode == KeyEvent.KEYCODE_BACK));
        // BACK and MENU are consumed on key down and only flagged; their action runs in onKeyUp.
        // Every other key goes to the default handling.
        switch (keyCode) {

        // process key action <--
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:

            keyBackPressed = true;

            Log.i("key", "onKeyDown==2=");
            // process key action -->
            break;
        default:
            Log.i("key", "onKeyDown==3=keyBackPressed=" + keyBackPressed);
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            Log.i("key", "onKeyUp==1=keyBackPressed=" + keyBackPressed + "  " + keyCode);
            // BACK hides the bottom controls or leaves. MENU toggles full screen when the viewer
            // and its settings exist; otherwise it falls through to the default key-up handling.
            if (keyBackPressed) {
                keyBackPressed = false;
                
        
                // process key action <--
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    Logger.logInfo("KingReaderApp=onBack=2=");
                    handleBackKey();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                	AndroidKJViewer viewer = null;
                	try {
                		// ListUtil.isNotNull serves here as a null check on the frame.
                		viewer = ListUtil.isNotNull(reader) ? reader.kjViewer : null;
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                    
                    if (viewer != null && viewer.setting != null) {
                        viewer.setFullScreen(!viewer.setting.isFullScreen());
                        return true;
               }

                    break;

                // process key action -->
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The Handler was created on the thread that ran onCreate, so openFile runs later on that
     * looper with the static book fields as they are when the message is handled.
     */
    public void scheduleOpenBook() {
        if (handler != null) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Positive opens network settings for request 100, whose result re-checks the network.
     * Negative clears the pending flag, decrements BookActionHelper.pendingCount and deletes the
     * cloud book's local file on this thread. It then finishes unless the caller returns to the
     * collect screen.
     */
    private void showNeedNetDialog(boolean return2Collect) {
        DialogInterface.OnClickListener pos = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = IntentFactory.createNetworkSettingsIntent();
                startActivityForResult(intent, 100);
            }
        };

        DialogInterface.OnClickListener neg = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                cloudSyncPending = false;
                BookActionHelper.pendingCount--;
                if (cloudBookInfo != null) {
                    // Only the path part of the archive path is deleted.
                    String filePath = ArchivePath.parse(cloudBookInfo.fullPath).path;
                    FileStorage.delete(filePath);
                }

                if (!return2Collect) {
                    finish();
                }
            }
        };
        DialogHelper.showSimpleDialog(this, 0, R.string.need_to_open_net, pos, neg);
    }

    private void handleBackKey() {

        handleBackAction();

    }

    /**
     * The first press closes the bottom controls if they are shown; the next one leaves through
     * handleBack.
     */
    public void handleBackAction() {
        if (reader != null && reader.isReaderBottomShown()) {
            reader.setControlsVisible(false);
        } else {
            Logger.logInfo("KingReaderApp=onBack=2=");
            handleBack();
        }
    }

    /**
     * The prompt text depends on return2Collect. Confirm needs a network, otherwise the need-net
     * dialog opens. With a network it shows a success toast, then either calls back with null or
     * finishes.
     */
    public void showAddToShelfDialog(final ResultCallback callback, final boolean return2Collect) {
        String prefix = getString(R.string.dlg_add_to_shelf_info1);
        prefix = return2Collect ? getString(R.string.dlg_add_to_shelf_info) : prefix;
        
        DialogHelper.showAddToShelfDialog(KingReaderApp.this, prefix, new DialogHelper.ConfirmListener() {

            @Override
            public void onConfirm() {
                if (!NetworkChecker.isNetworkAvailable((Context) KingReaderApp.this)) {
                    showNeedNetDialog(return2Collect);
                    return;
                }
                Context context = getApplicationContext();
                ToastUtil2.show(context, R.string.collect_to_shelf_success);
                if (return2Collect) {
                    if (callback != null) {
                        callback.onFinished(null);
                    }
                } else {
                    finish();
                }
            }

            // Mirrors the need-net dialog's negative button, but deletes the local file on a new
            // background thread.
            @Override
            public void onCancel() {
                cloudSyncPending = false;
                BookActionHelper.pendingCount--;
                if (cloudBookInfo != null) {
                    new Thread() {
                        public void run() {
                            String filePath = ArchivePath.parse(cloudBookInfo.fullPath).path;
                            FileStorage.delete(filePath);
                        }
                    }.start();
                }
                if (!return2Collect) {
                    finish();
                }
            }
        });
    }

    /**
     * A no-op for non-"KOT" documents and for cloud books not already in
     * KJApplicationInfo.cloudHistory.
     */
    private void syncReadPosition(ViewerController viewer, boolean reading) {
        if (viewer.isFormat("KOT")) {
            BookUrl cbi = buildBookInfo(viewer);
            if (KJApplicationInfo.cloudHistory.find(cbi) != null) {
                BookCollectRequest.syncProgress(cbi, getDocProgress(viewer), getApplication(), reading);
            }
        }
    }

    /**
     * Runs only when auto-save is on or a reading sync is pending. A pending sync uses the
     * callback variant, which refreshes the shelf page only when the result is "1"; the online
     * flag is the current login state.
     */
    private void uploadCloudProgress(BookCollectItem cbp) {
        if (autoSaveEnabled || BookActionHelper.readingPending) {
            boolean isOnline = KJApplicationInfo.nbsApi.isLogin();

            if (BookActionHelper.readingPending) {
                ResultCallback ds = new ResultCallback() {
                    @Override
                    public void onFinished(Object result) {
                        if ("1".equals(result)) {
                            if (KJApplicationInfo.nbookShelfPage != null) {
                                KJApplicationInfo.nbookShelfPage.refresh();
                            }
                        }
                    }
                };
                BookCollectRequest.syncProgressWithCallback(cloudBookInfo, cbp, getApplication(),
                        isOnline, ds);
            } else {
                BookCollectRequest.syncProgress(cloudBookInfo, cbp, getApplication(),
                        isOnline);
            }
        }
    }

    /**
     * The progress of a BookDocument whose handle is a DocumentHandle; null for other documents.
     */
    private BookCollectItem getDocProgress(ViewerController viewer) {
        if (!(viewer.doc instanceof BookDocument)) {
            return null;
        }
        DocumentHandle hd = (DocumentHandle) ((BookDocument) viewer.doc).getBookInfo();
        BookCollectItem cbp = hd.getCollectItem();
        return cbp;
    }

    /**
     * Returns null when there is no document or its id is an empty path. docInfo is set only for
     * BookDocument and must be assigned before init.
     */
    private BookUrl buildBookInfo(ViewerController viewer) {
        if(viewer.doc == null){
            return null;
        }else{
            String path = (String) viewer.doc.getBookId();
            if(ListUtil.isEmpty(path)){
                return null;
            }else{
                BookUrl cbi = new BookUrl(path);
                cbi.docInfo = viewer.doc instanceof BookDocument ? ((BookDocument) viewer.doc).getBookInfo() : null;

                cbi.init();
                return cbi;
            }             
        }
    }

    @Override
	public boolean onSearchRequested() {
        // The search key opens the reader's own search bar, and returning true stops any default
        // search UI.
        reader.openSearchBar();
        return true;
    }

    /**
     * Does nothing unless voice reading is running. It acts only when the paused state differs
     * from the request, keeping the bar's pause icon in step with the voice.
     */
    private void setReadingPaused(boolean pause) {
        if (reader != null && reader.kjViewer != null && reader.kjViewer.mReadingHelper != null) {
            if (reader.kjViewer.mReadingHelper.isReading()) {
                VoiceCache voice = reader.kjViewer.mReadingHelper;
                if (pause) {
                    if (!voice.isPaused()) {
                        voice.pause();
                        reader.getReadSetBar().setPauseState(true);
                    }
                } else {
                    if (voice.isPaused()) {
                        voice.resume();
                        reader.getReadSetBar().setPauseState(false);
                    }
                }
            }
        }
    }
    
    @Override
	protected void onStart() {
    	super.onStart();
    	// Reset on every start, so it measures from the latest return to the foreground.
    	startTime = System.currentTimeMillis();
    }
    
    
	/**
	 * Missing extras give -1 for the chapter ids and book id and null for the strings, which
	 * overwrite the previous static values.
	 */
	private void readBookExtras(Intent intent) {
		// 1、更新阅读器上的左上角 的bookId和bookname
		// 2、同时更新AndroidKJFileViewFrame中的viewer上的 bookId和bookname
		int currbookchapteroid =intent.getIntExtra("CURRBOOK_CHAPTER_OID", -1);
		int  currbookchapterindex=intent.getIntExtra("CURRBOOK_CHAPTER_INDEX", -1);
		setChapterInfo(currbookchapterindex, currbookchapteroid);
		bookIconUrl= intent.getStringExtra("BOOK_ICON_URL");
		bookId = intent.getLongExtra("BOOKID", -1);
		KJApplicationInfo.readBookId = bookId;
		bookName = intent.getStringExtra("BOOKNAME");
		author= intent.getStringExtra("AUTHOR");	
		if(reader!=null){
			reader.updateCaptionInfo(bookName, bookId);
		}
	}
	
	// 动态在线更新章节信息
    protected static void setChapterInfo(int _chapterIndex,int _chapterOid) {
    	chapterIndex = _chapterIndex;
    	chapterOid =  _chapterOid;
	}
    
    protected static int getChapterIndex() {
		return chapterIndex;
	}
    protected static int getChapterOid() {
		return chapterOid;
	}
	/**
	 * Logs the path on every call before returning it.
	 */
	protected static String getCurrBookChapterFilePath() {
		Logger.logRawInfo("testRc", "getCurrBookChapterFilePath==" + currBookChapterFilePath);
		return currBookChapterFilePath;
	}
	
	 
}
