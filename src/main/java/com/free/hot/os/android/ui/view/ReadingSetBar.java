/*
 * Bottom settings panel for read-aloud mode. It lets the user pick an online voice or one of two
 * local voices, a reading speed, and a 15, 30, 60 or 90 minute close timer, and reports these
 * choices to an OnEventListener and, for some of them, to ReadingService hooks. If a local voice's
 * file is missing, picking it leads to a prompt dialog or to downloadVoice, depending on Wi-Fi and
 * network state; downloadVoice fetches a shared common file first and then the voice file.
 * Download callbacks and the once-a-second TimerTask both post Messages to BarHandler, which
 * updates the radios, progress icons and countdown text, and calls closeReading when the countdown
 * reaches its total. The timer fields are shared by the click handlers, the pause hooks and the
 * handler, while getSharePreference and saveSettings load and store the voice and speed.
 */
package com.free.hot.os.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.FileUtil;
import com.free.hot.os.android.util.IntentFactory;
import com.free.hot.os.android.util.PrefsUtil;
import com.free.hot.os.android.util.VoiceDownloader;
import com.free.hot.os.android.vicereading.VoiceCache;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: ReadingSetBar
 * @Description: 阅读设置
 */
public class ReadingSetBar extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, VoiceSpeedSeekBar.SpeedChangeListener {
    /**
     * Cast to Activity whenever a dialog is shown, so showNetworkDialog and showNoWifiDialog need
     * the bar to be built with an Activity context.
     */
    private Context context;
    private boolean showing = false;
    private RadioGroup voiceGroup;
    private RadioButton onlineRadio;
    private RadioButton womanRadio;
    private RadioButton boyRadio;

    /**
     * Last local voice the user switched to while its file was present; restoreVoiceSelection goes
     * back to it after a dialog. Only the woman and boy radio ids are stored here.
     */
    private int voiceId = R.id.rb_voice_woman;

    private CheckBox timer15Box;
    private CheckBox timer30Box;
    private CheckBox timer60Box;
    private CheckBox timer90Box;

    private TextView quitText;

    private AnimationDrawable animation;
    private ImageView womanProgress;
    private ImageView boyProgress;

    /**
     * Id of the timer box clicked last, or 0 after closeReading or resetVoiceState; a second click
     * on the same box toggles that countdown instead of replacing it.
     */
    private int lastTimerId;
    /**
     * 0 means no countdown, 1 counting, 2 paused by setPauseState; onClick and setPauseState
     * switch on these values.
     */
    private int timerState = 0;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so every start or resume builds a new
     * one in scheduleTimer.
     */
    private Timer timer;
    private ReadingTimerTask timerTask;
    private BarHandler handler;

    /**
     * Countdown length in seconds, set by startTimer from the chosen box (the 15 minute box gives
     * 900); elapsedSeconds counts handler ticks up to it.
     */
    private int totalSeconds = 0;
    private int elapsedSeconds = 0;

    private VoiceSpeedSeekBar speedSeekBar;

    private OnEventListener listener;

    /**
     * Callbacks to the host; onVoiceSelected receives a radio id, a button id such as
     * quit_reading, or 0 after a timer box click.
     */
    public interface OnEventListener {
        public boolean onVoiceSelected(int selectId);

        public void onNetworkChecked();

        public void onVoiceChanged(String voiceName);

        public void onDismissed();

        void onTimerSelected(int currentSpeed);//监听seekBar变化
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public ReadingSetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The handler must exist before any tick or download callback can post to it; it binds to
        // the looper of the thread that builds the view.
        handler = new BarHandler(this);
        initViews(context);
        // Runs after initViews because it touches the progress image views found there.
        resetProgressIcons();
    }

    public ReadingSetBar(Context context) {
        super(context);
        this.context = context;
        handler = new BarHandler(this);
        initViews(context);
        resetProgressIcons();
    }


    /**
     * 显示未下载语音的进度图标，并停止下载动画
     */
    @SuppressLint("ResourceAsColor")
    private void resetProgressIcons() {
        // Each local voice with no downloaded file shows its progress icon; icons of downloaded
        // voices keep whatever visibility they have.
        if (!VoiceCache.isVoiceDownloaded("")) {
            womanProgress.setVisibility(View.VISIBLE);
        }
        if (!VoiceCache.isVoiceDownloaded("xiaochun")) {
            boyProgress.setVisibility(View.VISIBLE);
        }
        // animation is the frame drawable last started by updateVoiceProgress and stays null until
        // a download has started.
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * 设置暂停状态
     *
     * @param isPause
     */
    public void setPauseState(boolean isPause) {
        // Nothing to pause or resume when no countdown was ever started (no Timer yet, or state
        // 0).
        if (timer == null || timerState == 0)
            return;

        if (isPause) {
            if (timerState != 2) {
                // Cancelling stops the ticks but keeps elapsedSeconds, so a later resume continues
                // from the same remaining time.
                timer.cancel();
                timerState = 2;
            }
        } else {

            if (timerState != 1) {
                // Resume reuses the box id held by the last task; scheduleTimer skips
                // onTimerStarted because the state is still 2 here, and the first new tick runs at
                // once because the delay is 0.
                scheduleTimer(timerTask.getTimerId());
                timerState = 1;
            }
        }
    }

    protected void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates dlg_read_set into this layout itself (attachToRoot true), so the findViewById
        // calls below search the bar's own children.
        inflater.inflate(R.layout.dlg_read_set, this, true);

        voiceGroup = (RadioGroup) findViewById(R.id.voice_group);
        onlineRadio = (RadioButton) findViewById(R.id.rb_voice_online);
        womanRadio = (RadioButton) findViewById(R.id.rb_voice_woman);
        boyRadio = (RadioButton) findViewById(R.id.rb_voice_boy);

        timer15Box = (CheckBox) findViewById(R.id.cb_timer_15);
        timer30Box = (CheckBox) findViewById(R.id.cb_timer_30);
        timer60Box = (CheckBox) findViewById(R.id.cb_timer_60);
        timer90Box = (CheckBox) findViewById(R.id.cb_timer_90);

        womanProgress = (ImageView) findViewById(R.id.woman_progress);
        boyProgress = (ImageView) findViewById(R.id.boy_progress);

        speedSeekBar = (VoiceSpeedSeekBar) findViewById(R.id.read_speed_seekbar);
        speedSeekBar.setChangeListener(this);

        quitText = (TextView) findViewById(R.id.quit_reading);
        quitText.setOnClickListener(this);

        // Voice choice goes through the group's checked-change callback; the timer boxes and quit
        // text use plain clicks, and onClick sets the boxes' checked state itself through
        // setTimerChecked.
        voiceGroup.setOnCheckedChangeListener(this);
        timer15Box.setOnClickListener(this);
        timer30Box.setOnClickListener(this);
        timer60Box.setOnClickListener(this);
        timer90Box.setOnClickListener(this);

    }


    /**
     * 显示底部设置栏
     *
     * @param animId
     */
    public void show(int animId) {
        // Refreshes the download icons on every show, since a voice may have been downloaded while
        // the bar was hidden.
        resetProgressIcons();
        // A null Animation only skips the transition; the visibility change happens either way.
        Animation a = AnimationUtils.loadAnimation(getContext(), animId);
        if (a != null) {
            startAnimation(a);
        }
        setVisibility(View.VISIBLE);
        showing = true;
    }

    /**
     * 隐藏底部设置栏
     *
     * @param animId
     */
    public void hide(int animId) {
        Animation a = AnimationUtils.loadAnimation(getContext(), animId);
        if (a != null) {
            startAnimation(a);
        }
        setVisibility(View.GONE);
        showing = false;
    }

    public boolean getShowStatus() {
        return showing;
    }

    /**
     * @param isOnline 是否是在线朗读标示
     * @param reopen   是否需要重新打开提示框
     * @Title: showNetworkDialog
     * @Description: 显示网络相关的提示信息
     */
    public void showNetworkDialog(final boolean isOnline, final boolean reopen) {
        // The listener hears of the network check before the dialog appears, whatever the user
        // then picks.
        if (listener != null) {
            listener.onNetworkChecked();
        }

        int msgId = R.string.reading_dlg_online_nonet;
        int posId = R.string.reading_dlg_set;
        int negId = R.string.reading_dlg_cancel;
        // With isOnline the dialog reports no network and offers settings; otherwise it reports a
        // failed online link and offers a plain confirm.
        if (!isOnline) {
            msgId = R.string.reading_dlg_online_link_faild;
            posId = R.string.reading_dlg_ensure;
        }
        DialogHelper.showHtmlDialogWithDismiss((Activity) context, R.string.tips_title, msgId, posId, negId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
                // Positive button: open system settings when online reading was wanted, else go
                // back to the previous local voice.
                if (isOnline) {
                    Intent intent = IntentFactory.createSettingsIntent();
                    context.startActivity(intent);
                } else {
                    restoreVoiceSelection();
                }
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
                // Negative button: end reading for a failed link or when the dialog was reopened;
                // otherwise revert the voice choice.
                if (isOnline) {
                    if (reopen) {
                        closeReading(R.id.quit_reading);
                    } else {
                        restoreVoiceSelection();
                    }
                } else {
                    closeReading(R.id.quit_reading);
                }
            }

        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With reopen the host is told through onDismissed; without it the voice choice is
                // reverted as the buttons do.
                if (reopen) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                } else {
                    restoreVoiceSelection();
                }
            }
        });
    }

    /**
     * 关闭对话框之后需要恢复语音选择
     */
    private void restoreVoiceSelection() {
        // Does nothing without a listener, so the radios then stay as they are.
        if (listener != null) {
            // Prefers the voice in voiceId if its file is present, else the other local voice;
            // e.g. voiceId is the boy radio but its file is gone, so the woman voice is reported
            // and checked. Checking a radio fires onCheckedChanged when the checked id changes,
            // which repeats the file check and notifies the listener again.
            if (voiceId == R.id.rb_voice_woman) {
                if (VoiceCache.isVoiceDownloaded("")) {
                    listener.onVoiceChanged("");
                    womanRadio.setChecked(true);
                } else {
                    listener.onVoiceChanged("xiaochun");
                    boyRadio.setChecked(true);
                }
            } else if (VoiceCache.isVoiceDownloaded("xiaochun")) {
                listener.onVoiceChanged("xiaochun");
                boyRadio.setChecked(true);
            } else {
                listener.onVoiceChanged("");
                womanRadio.setChecked(true);
            }
        }
    }

    /**
     * @param basicPath
     * @param voiceName
     * @param btnId
     * @Title: showNoWifiDialog
     * @Description: 没有连接wifi情况下，显示提示信息
     */
    public void showNoWifiDialog(final String basicPath,
                                 final String voiceName, final int btnId) {
        // The size text depends only on whether voiceName is empty and is formatted into both
        // message variants.
        String size = "3";
        if (voiceName.equals("")) {
            size = "2.27";
        }
        String dialog_message = String.format(context.getResources().getString(R.string.reading_dlg_nowifi_message), size);
        int btnString = R.string.reading_dlg_goon;

        // Checked once when the dialog opens; the positive button later relies on this value, not
        // on the network at click time, and with no network that button only closes the dialog.
        final boolean connected = NetworkChecker.isNetworkAvailable(context);
        if (!connected) {
            dialog_message = String.format(context.getResources().getString(R.string.reading_dlg_nonet), size);
            btnString = R.string.reading_dlg_ok;
        }

        DialogHelper.showTextDialog((Activity) context, R.string.tips_title, dialog_message, btnString, R.string.reading_dlg_set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
                if (connected) {
                    // 对话框的按钮选择是“继续下载”的情况
                    downloadVoice(basicPath, voiceName, btnId);
                }
            }

        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
                // 对话框的按钮选择是“设置”的情况
                Intent intent = IntentFactory.createSettingsIntent();
                context.startActivity(intent);
            }
        });
    }

    /**
     * @Title: saveSettings
     * @Description: 保存阅读设置
     */
    public void saveSettings() {
        // Online is stored as read_online true with an empty read_voice, the boy radio as
        // read_voice "xiaochun", the woman radio as both defaults; the speed is the seek bar
        // progress.
        boolean readOnline = false;
        String readVoice = "";
        if (onlineRadio.isChecked()) {
            readOnline = true;
        } else if (boyRadio.isChecked()) {
            readVoice = "xiaochun";
        }
        PrefsUtil.putBooleanPref(context, "reading", "read_online", Boolean.valueOf(readOnline));
        PrefsUtil.putStringPref(context, "reading", "read_voice", readVoice);
        PrefsUtil.putLongPref(context, "reading", "read_speed", speedSeekBar.getProgress());
    }

    /**
     * @return
     * @Title: getSharePreference
     * @Description: 获取配置
     */
    public int getSharePreference() {
        // Return codes match setLocalVoiceButtonSelect: 1 online, 2 woman, 3 boy; 1 stays whenever
        // no local voice is checked here.
        int currentVoiceId = 1;

        long currentSpeed = PrefsUtil.getLongPref(context, "reading", "read_speed", 50L);
        // Saved speeds outside 1..100 leave the seek bar untouched; 50 is used when nothing is
        // saved.
        if (currentSpeed > 0 && currentSpeed <= 100) {
            speedSeekBar.setProgress((int)currentSpeed);
        }

        boolean readOnline = PrefsUtil.getBooleanPref(context, "reading", "read_online", Boolean.valueOf(false));
        // 判断是否默认选择在线语音
        if (!readOnline) {
            String readVoice = PrefsUtil.getStringPref(context, "reading", "read_voice", "");
            // 不是在线语音的情况下
            if (!readVoice.equals("")) {
                // A saved "jiansheng", or a saved local voice whose file is missing, checks the
                // online radio; each setChecked here fires onCheckedChanged, so the listener is
                // notified while loading.
                if (readVoice.equals("jiansheng")) {
                    onlineRadio.setChecked(true);
                } else if (readVoice.equals("")) {
                    if (!VoiceCache.isVoiceDownloaded("")) {
                        onlineRadio.setChecked(true);
                    } else {
                        womanRadio.setChecked(true);
                        currentVoiceId = 2;
                    }
                } else if (readVoice.equals("xiaochun")) {
                    if (!VoiceCache.isVoiceDownloaded("xiaochun")) {
                        onlineRadio.setChecked(true);
                    } else {
                        boyRadio.setChecked(true);
                        currentVoiceId = 3;
                    }
                }
            }
        }
        return currentVoiceId;
    }

    /**
     * @Title: downloadVoice
     * @Description: 下载语音
     */
    public void downloadVoice(final String basicPath, final String fileName, final int position) {
        // The common file is fetched once before any voice file. On success the chain goes on to
        // downloadAndPlay; on failure the common.jet path is deleted, the host is switched to
        // online reading and a toast is shown.
        if (!VoiceCache.isVoiceDownloaded("common")) {
            VoiceCache.downloadCommonVoice(new RequestCallBack<File>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    FileUtil.deleteFile(BookDataManager.getDataDir() + "/common.jet");
                    if (listener != null)
                        listener.onVoiceSelected(R.id.rb_voice_online);
                    ToastUtil2.show(context, R.string.reading_local_down_failed);
                }

                @Override
                public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                    downloadAndPlay(basicPath, fileName, position);
                }

            });
        } else {
            downloadAndPlay(basicPath, fileName, position);
        }
    }

    /**
     * @Title: downloadAndPlay
     * @Description: 下载并播放
     */
    public void downloadAndPlay(final String basicPath, final String fileName, final int position) {
        // The file is stored in the book data dir under fileName.
        String targetPath = BookDataManager.getDataDir() + "/" + fileName + "";
        // Each callback posts a what=2 message with arg1 as status (1 started, 2 done, 3 failed)
        // and arg2 as the radio id, so BarHandler updates the views on its own thread; e.g. a
        // finished boy voice gives arg1 2 and arg2 rb_voice_boy, which checks boyRadio and hides
        // its icon.
        VoiceDownloader.download(basicPath, fileName, targetPath, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                Message m = new Message();
                m.what = 2;
                m.arg1 = 1;
                m.arg2 = position;
                handler.sendMessage(m);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Message m = new Message();
                // Removes whatever was written at targetPath before the failure is reported.
                FileUtil.deleteFile(targetPath);
                m.what = 2;
                m.arg1 = 3;
                m.arg2 = position;
                handler.sendMessage(m);
            }

            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                Message m = new Message();
                m.what = 2;
                m.arg1 = 2;
                m.arg2 = position;
                handler.sendMessage(m);
            }

        });

    }

    /**
     * Maps the 1/2/3 codes from getSharePreference to radios; other values change nothing, and
     * each check fires onCheckedChanged.
     */
    public void setLocalVoiceButtonSelect(int position) {
        switch (position) {
            case 1:
                onlineRadio.setChecked(true);
                break;
            case 2:
                womanRadio.setChecked(true);
                break;
            case 3:
                boyRadio.setChecked(true);
                break;
        }
    }


    @Override
    public void onSpeedChanged(int currentSpeed) { //语音速度监听
        // Speed changes reach the host through onTimerSelected, and ReadingService, only when a
        // listener is set.
        if (listener != null) {
            listener.onTimerSelected(currentSpeed);
            ReadingService.onSpeedChanged();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio follows one rule: use it at once if it is available (network for online, a
        // downloaded file for a local voice), else show a dialog or start a download and return.
        // voiceId changes only on the direct path, so after a failed download
        // restoreVoiceSelection still has the earlier local voice.
        if (group.getId() == R.id.voice_group) {
            if (onlineRadio.getId() == checkedId) {
                // 判断是否存在网络信号
                if (!NetworkChecker.isNetworkAvailable(context)) {
                    // 显示网络无信号的提示框
                    showNetworkDialog(true, false);
                    return;
                } else {
                    if (listener != null) {
                        listener.onVoiceSelected(checkedId);
                    }
                }

            } else if (womanRadio.getId() == checkedId) {
                // 判断是否存在本地jet文件
                if (!VoiceCache.isVoiceDownloaded("")) {
                    // 判断是否有WIFI网络信号
                    if (!NetworkChecker.isWifiConnected(context)) {
                        // 显示提示用户使用移动网络下载的提示框
                        showNoWifiDialog("", "", checkedId);
                        return;
                    } else {
                        // 下载jet文件
                        downloadVoice("", "", checkedId);
                    }
                } else {
                    voiceId = checkedId;
                    if (listener != null) {
                        listener.onVoiceSelected(checkedId);
                        ReadingService.onWomanVoiceSelected();
                    }
                }
            } else if (boyRadio.getId() == checkedId) {
                // 判断是否存在本地jet文件
                if (!VoiceCache.isVoiceDownloaded("xiaochun")) {
                    // 判断是否有WIFI网络信号
                    if (!NetworkChecker.isWifiConnected(context)) {
                        // 显示提示用户使用移动网络下载的提示框
                        showNoWifiDialog("http://downloads.example/help/jet/xiaochun.jet", "xiaochun", checkedId);
                        return;
                    } else {
                        // 下载jet文件
                        downloadVoice("http://downloads.example/help/jet/xiaochun.jet", "xiaochun", checkedId);
                    }
                } else {
                    voiceId = checkedId;
                    if (listener != null) {
                        listener.onVoiceSelected(checkedId);
                        ReadingService.onBoyVoiceSelected();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if (btnId == R.id.quit_reading) {
            closeReading(btnId);
        } else if (btnId == R.id.cb_timer_15 || btnId == R.id.cb_timer_30 || btnId == R.id.cb_timer_60 || btnId == R.id.cb_timer_90) {
            // The same box again toggles: from state 0 it starts a fresh countdown, from running
            // or paused it cancels and unchecks all boxes. A different box cancels any countdown
            // and starts its own, e.g. clicking 30 then 60 leaves only 60 checked with 3600
            // seconds.
            if (btnId == lastTimerId) {
                switch (timerState) {
                    case 0:
                        // Clears all boxes first because the click has already toggled this
                        // CheckBox; startTimer then checks the chosen one again.
                        setTimerChecked(false, 0);
                        startTimer(btnId);
                        scheduleTimer(btnId);
                        timerState = 1;
                        break;
                    case 1:
                        // fall through
                    case 2:
                        if (timer != null) {
                            timer.cancel();
                        }
                        setTimerChecked(false, 0);
                        timerState = 0;
                        break;
                }
            } else {
                if (timer != null) {
                    timer.cancel();
                }
                setTimerChecked(false, 0);
                startTimer(btnId);
                scheduleTimer(btnId);
                timerState = 1;
            }
            // Stored after every timer click so the next click on the same box takes the toggle
            // branch.
            lastTimerId = btnId;
            // 0 tells the host that a timer box, not a voice, was clicked.
            if (listener != null)
                listener.onVoiceSelected(0);
        } else {
            if (listener != null)
                listener.onVoiceSelected(btnId);
        }
    }

    /** Listening leaves the foreground: the close timer stops counting, as on pause. */
    public void pauseReading() {
        setPauseState(true);
    }

    /** Listening has ended: the close timer is dropped and the download icons are shown again. */
    public void resetVoiceState() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerState = 0;
        lastTimerId = 0;
        setTimerChecked(false, 0);
        resetProgressIcons();
    }

    /** resetState: as resetVoiceState; hide: the bar goes away too. */
    public void resetSpeak(boolean resetState, boolean hide) {
        if (resetState) {
            resetVoiceState();
        }
        if (hide) {
            setVisibility(View.GONE);
        }
    }

    /**
     * A part of the page has been read; after the last part of the page (isLast) a paused close
     * timer counts on, unless keepPaused.
     */
    public void setSpeakCut(boolean isLast, boolean keepPaused) {
        if (isLast && !keepPaused) {
            setPauseState(false);
        }
    }

    /**
     * @Title: closeReading
     * @Description: 关闭阅读界面
     */
    public void closeReading(int btnId) {
        // The host gets the button id first; then the countdown is dropped and all boxes return to
        // their default text, unchecked.
        if (listener != null)
            listener.onVoiceSelected(btnId);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        lastTimerId = 0;
        setTimerChecked(false, 0);
    }

    /**
     * @param timerBoxId
     * @return
     * @Title: timerSeconds
     * @Description: 计时秒数
     */
    private int timerSeconds(int timerBoxId) {
        // Converts a box id to seconds and fires the matching ReadingService hook; an unknown id
        // gives 0 and no hook.
        int timerSeconds = 0;
        if (timerBoxId == R.id.cb_timer_15) {
            timerSeconds = 15 * 60;
            ReadingService.onTimer15Selected();
        } else if (timerBoxId == R.id.cb_timer_30) {
            timerSeconds = 30 * 60;
            ReadingService.onTimer30Selected();
        } else if (timerBoxId == R.id.cb_timer_60) {
            timerSeconds = 60 * 60;
            ReadingService.onTimer60Selected();
        } else if (timerBoxId == R.id.cb_timer_90) {
            timerSeconds = 90 * 60;
            ReadingService.onTimer90Selected();
        }
        return timerSeconds;
    }

    /**
     * @param timerBoxId
     * @Title: setTimerChecked
     * @Description: 设置定时器的选中状态，取消时恢复默认文字
     */
    private void setTimerChecked(boolean isChecked, int timerBoxId) {
        // Checking sets only the given box and never clears the others; unchecking clears all four
        // and restores the label text that the countdown overwrote with the remaining time.
        if (isChecked) {
            if (timerBoxId == R.id.cb_timer_15) {
                timer15Box.setChecked(true);
            } else if (timerBoxId == R.id.cb_timer_30) {
                timer30Box.setChecked(true);
            } else if (timerBoxId == R.id.cb_timer_60) {
                timer60Box.setChecked(true);
            } else if (timerBoxId == R.id.cb_timer_90) {
                timer90Box.setChecked(true);
            }
        } else {
            timer15Box.setText(R.string.reading_timing_15);
            timer30Box.setText(R.string.reading_timing_30);
            timer60Box.setText(R.string.reading_timing_60);
            timer90Box.setText(R.string.reading_timing_90);

            timer15Box.setChecked(false);
            timer30Box.setChecked(false);
            timer60Box.setChecked(false);
            timer90Box.setChecked(false);
        }
    }

    /**
     * @return
     * @Title: getRemainTime
     * @Description: 获取剩余时间
     */
    private String getRemainTime() {
        // Remaining seconds split into minutes and seconds, e.g. total 900 and elapsed 1 give 899,
        // shown as "14 : 59".
        int remainTime = totalSeconds - elapsedSeconds;
        return formatTime(remainTime / 60) + " : " + formatTime(remainTime % 60);
    }

    /**
     * @param time
     * @return
     * @Title: formatTime
     * @Description: 格式化时间
     */
    private String formatTime(int time) {
        // Values below 10 get a leading zero, so 5 becomes "05"; larger values are unchanged.
        String formatTime = String.valueOf(time < 10 ? "0" + time : time);
        return formatTime;
    }

    /**
     * @param timerBoxId
     * @Title: startTimer
     * @Description: 开启定时关闭背景朗读
     */
    private void startTimer(int timerBoxId) {
        // Resets state to 0 so the following scheduleTimer reports onTimerStarted, and restarts
        // the count from 0; it schedules nothing itself.
        timerState = 0;
        totalSeconds = timerSeconds(timerBoxId);
        elapsedSeconds = 0;
        setTimerChecked(true, timerBoxId);
    }

    /**
     * @param timerBoxId
     * @Title: scheduleTimer
     * @Description: 定时器事件
     */
    private void scheduleTimer(int timerBoxId) {
        if (timerState == 0) {
            ReadingService.onTimerStarted();
        }

        // The first run is immediate (delay 0), then one every 1000 ms; each run posts a tick
        // carrying the box id.
        timer = new Timer();
        timerTask = new ReadingTimerTask(timerBoxId);
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * @param progressImg
     * @param radioButton
     * @param currentstatus 1 开始下载，2 下载成功，3 下载失败
     * @param btnId
     * @Title: updateVoiceProgress
     * @Description: 更新下线语音进度
     */
    private void updateVoiceProgress(ImageView progressImg, RadioButton radioButton, int currentstatus, int btnId) {
        // Start: shows the icon and runs its frame animation, kept in animation so
        // resetProgressIcons can stop it.
        if (currentstatus == 1) {
            progressImg.setVisibility(View.VISIBLE);
            progressImg.setImageResource(R.drawable.reading_file_download);
            animation = (AnimationDrawable) progressImg.getDrawable();
            animation.start();
        } else if (currentstatus == 2) {
            // Success: checking the radio fires onCheckedChanged, which now finds the file and
            // updates voiceId; the listener is also called with the radio id here.
            radioButton.setChecked(true);
            animation = (AnimationDrawable) progressImg.getDrawable();
            animation.stop();
            progressImg.setVisibility(View.GONE);
            if (listener != null)
                listener.onVoiceSelected(btnId);
        } else if (currentstatus == 3) {
            // Failure: stops the icon and switches the host back to online reading, with toasts
            // before and after.
            ToastUtil2.show(context, R.string.reading_download_failed);
            animation = (AnimationDrawable) progressImg.getDrawable();
            animation.stop();
            progressImg.setVisibility(View.GONE);
            if (listener != null)
                listener.onVoiceSelected(R.id.rb_voice_online);
            ToastUtil2.show(context, R.string.reading_local_down_failed);
        }
    }


    /**
     * Runs on the Timer's own thread, so it only posts a what=1 message and leaves all counting
     * and view changes to BarHandler.
     */
    private class ReadingTimerTask extends TimerTask {
        private int timerId;

        public ReadingTimerTask(int timerId) {
            this.timerId = timerId;
        }

        public int getTimerId() {
            return timerId;
        }


        public void run() {
            Message message = new Message();
            message.what = 1;
            message.arg1 = timerId;
            handler.sendMessage(message);
        }
    }

    /**
     * 处理定时器计时和语音下载进度
     */
    static class BarHandler extends Handler {
        /**
         * Weak reference so queued messages do not keep the view alive; messages that arrive after
         * it is collected are ignored.
         */
        WeakReference<ReadingSetBar> barRef;

        BarHandler(ReadingSetBar v) {
            barRef = new WeakReference<ReadingSetBar>(v);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ReadingSetBar bar = barRef.get();
            if (bar != null) {
                if (msg.what == 1) // 定时器时间处理
                {
                    if (msg.arg1 != 0) {
                        bar.elapsedSeconds++;
                    }

                    // When elapsed reaches total, e.g. the 900th counted tick of the 15 minute
                    // box, the task is cancelled, startTimer resets the counters and state, and
                    // closeReading ends reading and unchecks the boxes; otherwise only that
                    // countdown's box shows the new remaining time.
                    if (bar.totalSeconds == bar.elapsedSeconds) {
                        if (bar.timerTask != null) {
                            bar.timerTask.cancel();
                        }

                        bar.startTimer(msg.arg1);
                        bar.closeReading(R.id.quit_reading);
                    } else if (bar.timer != null && bar.timerTask != null) {
                        if (msg.arg1 == R.id.cb_timer_15) {
                            bar.timer15Box.setText(bar.getRemainTime());
                        } else if (msg.arg1 == R.id.cb_timer_30) {
                            bar.timer30Box.setText(bar.getRemainTime());
                        } else if (msg.arg1 == R.id.cb_timer_60) {
                            bar.timer60Box.setText(bar.getRemainTime());
                        } else if (msg.arg1 == R.id.cb_timer_90) {
                            bar.timer90Box.setText(bar.getRemainTime());
                        }
                    }
                } else if (msg.what == 2) {
                    // Download messages are routed by radio id; any other id is ignored.
                    if (msg.arg2 == R.id.rb_voice_woman) {
                        bar.updateVoiceProgress(bar.womanProgress, bar.womanRadio, msg.arg1, msg.arg2);
                    } else if (msg.arg2 == R.id.rb_voice_boy) {
                        bar.updateVoiceProgress(bar.boyProgress, bar.boyRadio, msg.arg1, msg.arg2);
                    }
                }
            }
        }
    }
}
