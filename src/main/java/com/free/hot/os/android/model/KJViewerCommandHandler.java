/*
 * Turns numeric command ids raised by an AndroidKJViewer into reader actions. onViewerCmd switches
 * on the id, usually records a usage event through ReadingService, then calls one of the onCmd_
 * methods or a private helper. Most handlers read or change state reached through mKJViewer: its
 * open document, its setting object, its frame and its activity. Many of them open a SettingDialog
 * whose pages are given the same viewer, so edits made on a page act on that viewer directly.
 * Online-book actions build store URLs through KJApplicationInfo.nbsApi and open them in
 * OnlineBookStoreActivity.
 */
package com.free.hot.os.android.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.base.R;
import com.free.hot.core.cache.settings.DisplayStyle;
import com.free.hot.reader.cache.tool.ToolManager;
import com.free.hot.cache.BookUrl;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.BookDocument;
import com.free.hot.cache.Rect2;
import com.free.hot.cache.TextDocument;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileStorage;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.os.android.device.DeviceHelper;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.net.account.ApiUrls;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.EventStatistics;
import com.free.hot.os.android.service.ReadingService;
import com.free.hot.os.android.ui.activity.AppSettingActivity;
import com.free.hot.os.android.ui.activity.AppSettingLightActivity;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.activity.FeedbackActivity;
import com.free.hot.os.android.ui.activity.InnerFileActivity;
import com.free.hot.os.android.ui.activity.OnlineBookStoreActivity;
import com.free.hot.os.android.ui.activity.WhatNewActivity2;
import com.free.hot.os.android.ui.main.KingReaderApp;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.page.ThemePage;
import com.free.hot.os.android.ui.page.BackgroundPage;
import com.free.hot.os.android.ui.page.FontFacePage;
import com.free.hot.os.android.ui.page.FontSettingPage;
import com.free.hot.os.android.ui.page.GesturePage;
import com.free.hot.os.android.ui.page.HitAreaPage;
import com.free.hot.os.android.ui.page.MarginPage;
import com.free.hot.os.android.ui.page.OfficialPluginPage;
import com.free.hot.os.android.ui.page.PageTurnPage;
import com.free.hot.os.android.ui.page.QuickSettingPage;
import com.free.hot.os.android.ui.page.ScreenSettingPage;
import com.free.hot.os.android.ui.page.ThirdPartyPluginPage;
import com.free.hot.os.android.ui.page.TypeSettingPage;
import com.free.hot.os.android.ui.page.settings.AssistantSettingView;
import com.free.hot.os.android.ui.page.settings.GestureSettingView;
import com.free.hot.os.android.ui.page.settings.OtherSettingView;
import com.free.hot.os.android.ui.page.settings.ScrollSettingView;
import com.free.hot.os.android.ui.page.settings.AnimSoundSettingView;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;
import com.free.hot.os.android.ui.uicontrols.SettingDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.view.BookInfoDialog;
import com.free.hot.os.android.ui.view.ShareDialog;
import com.free.hot.os.android.util.AndroidUtils;
import com.free.hot.os.android.util.GuideHelper;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.PluginUtil;
import com.free.hot.os.android.util.StringUtils;
import com.zh.base.thread.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Command handler plugged into AndroidKJViewer. Apart from the viewer reference it holds no state,
 * so each call works only from the viewer's current document and settings. Its onCmd_ methods are
 * public and can also be called directly, not only through onViewerCmd.
 */
public class KJViewerCommandHandler implements AndroidKJViewer.ViewCommandHandler {
    /**
     * The viewer that every handler reads and changes. It is assigned once in the constructor and
     * never reassigned in this class.
     */
    private AndroidKJViewer mKJViewer;

    public KJViewerCommandHandler(AndroidKJViewer kjViewer) {
        mKJViewer = kjViewer;
    }

    /**
     * Dispatches one command id. The result is true for every listed id except 171, 163–167 and
     * 168, which do their work and still return false. Ids not listed also return false. Id 112 is
     * matched but does nothing, so it returns true, unlike an unknown id.
     */
    @Override
    public boolean onViewerCmd(int id) {
        boolean res = true;
        switch (id) {
            case 100:
                // Id 100 only records a usage event and runs no action.
                ReadingService.trackReaderMenu();
                break;
            case 104:
                ReadingService.trackBookmark();
                onCmd_AddBookmark();
                break;
            case 137:
                onCmd_QuickSetting();
                break;
            case 107:
                onCmd_Menu();
                break;
            case 123:
                onCmd_NavigateFront();
                break;
            case 136:
                ReadingService.trackTools();
                onCmd_ChooseTools();
                break;
            case 120:
                // Toggles full screen by passing the inverse of the current setting flag, so two
                // calls restore the original state.
                mKJViewer.setFullScreen(!mKJViewer.setting.isFullScreen());
                break;
            case 124:
                onCmd_NavigateBack();
                break;
            case 145:
                ReadingService.trackChineseConvert();
                onCmd_ChineseCovertMode();
                break;
            case 109:
                onCmd_OpenFile();
                break;
            case 118:
                ReadingService.trackPercent();
                onCmd_ShowPercent();
                break;
            case 129:
                onCmd_Share();
                break;
            case 144:
                ReadingService.trackDayNight();
                onCmd_DayNeightMOde();
                break;
            case 119:
                ReadingService.trackRotate();
                onCmd_RotateScreen();
                break;
            case 142:
                ReadingService.trackTypeset();
                onCmd_TypesetType();
                break;
            case 102:
                onCmd_Quit();
                break;
            case 174:
                onCmd_ZoomMode();
                break;
            case 176:
                onCmd_ReadByKRComic();
                break;
            case 139:
                onCmd_Html2Txt();
                break;
            case 140:
                onCmd_Txt2Html();
                break;
            case 133:
                ReadingService.trackBrightness();
                onCmd_AdjustBrightness();
                break;
            case 126:
                ReadingService.trackCharset();
                onCmd_ChooseCharset();
                break;
            case 134:
                onCmd_ReadSetting();
                break;
            case 128:
                // Id 128 asks the viewer to show its options menu, passing the fixed argument 13.
                mKJViewer.showOptionsMenu(13);
                break;
            case 130:
                onCmd_ShowInnerFiles();
                break;
            case 143:
                ReadingService.trackFont();
                onCmd_Font();
                break;
            case 101:
                ReadingService.trackSearch();
                onCmd_Search();
                break;
            case 110:
                ReadingService.trackFeedback();
                onCmd_Feedback();
                break;
            case 125:
                onCmd_ShowUserGruid();
                break;
            case 151:
                ReadingService.trackHabit();
                onCmd_Habit_Seting();
                break;
            case 103:
                ReadingService.trackGesture();
                onCmd_GestureSetting();
                break;
            case 152:
                ReadingService.trackUIPage();
                onCmd_UIPage_Seting();
                break;
            case 111:
                // Ids 111 and 161 log the same text and only call the listener when mOnFunListener
                // is set. Without a listener nothing happens, yet the result stays true.
                Logger.logInfo("AndroidKJViewer==onViewerCmd=TBI_Chapter=");
                if (mKJViewer.mOnFunListener != null) {
                    mKJViewer.mOnFunListener.toCatalogue();
                }
                break;
            case 161:
                Logger.logInfo("AndroidKJViewer==onViewerCmd=TBI_Chapter=");
                if (mKJViewer.mOnFunListener != null) {
                    mKJViewer.mOnFunListener.onDownload();
                }
                break;
            case 160:
                ReadingService.trackPayMode();
                changePayMode();
                break;
            case 112:
                break;
            case 148:
                onCmd_ScreenSetting();
                break;
            case 146:
                ReadingService.trackReset();
                onCmd_ResetSetting();
                break;
            case 141:
                ReadingService.trackPinToStart();
                onCmd_PinToStart();
                break;
            case 197:
                onCmd_OnlineUpdate();
                break;
            case 171:
                // txtReadIndex is reset to 0 before the format check, so it is cleared even when
                // listening cannot start. Listening starts only for a TextDocument in TXT or KOT
                // format, and the current network availability is passed to initListenReading. Any
                // other document shows a failure toast.
                mKJViewer.txtReadIndex = 0;
                if (mKJViewer.doc instanceof TextDocument && (mKJViewer.isFormat("TXT") || mKJViewer.isFormat("KOT"))) {
                    mKJViewer.initListenReading(NetworkChecker.isNetworkAvailable(mKJViewer.getActivity()));
                    ReadingService.trackListenStart();
                } else {
                    ToastUtil2.show(mKJViewer.getActivity(), R.string.reading_open_faild);
                }
                res = false;
                break;
            case 147:
                ReadingService.trackPlugin();
                onCmd_PluginSetting();
                break;
            case 163:
            // Ids 163 to 167 all go to gotoBookstore, which chooses the URL from the id itself.
            case 164:
            case 165:
            case 166:
            case 167:
                gotoBookstore(id);
                res = false;
                break;
            case 173:
                showOneShare();
                break;
            case 153:
                // Ids 153 to 158 share onlineBookMenuCmd. Ids 155 and 158 record no usage event
                // before the call.
                ReadingService.trackStoreShelf();
                onlineBookMenuCmd(id);
                break;
            case 154:
                ReadingService.trackStoreComment();
                onlineBookMenuCmd(id);
                break;
            case 155:
                onlineBookMenuCmd(id);
                break;
            case 156:
                ReadingService.trackStoreDownloads();
                onlineBookMenuCmd(id);
                break;
            case 157:
                ReadingService.trackStoreRecent();
                onlineBookMenuCmd(id);
                break;
            case 158:
                onlineBookMenuCmd(id);
                break;
            case 168:
                ReadingService.trackSeniorSetting();
                seniorSeting();
                res = false;
                break;
            default: {
                res = false;
            }
        }
        return res;
    }

    /**
     * Leaves any special reading mode and forces full screen, then shows a one-page dialog holding
     * ScreenSettingPage. This is the same page as onCmd_ReadSetting, but the dialog gets no tag.
     */
    public void onCmd_AdjustBrightness() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        ScreenSettingPage pageScreen = new ScreenSettingPage(activity, mKJViewer);

        // Pages are added before build(), and show() comes last. Every SettingDialog in this class
        // uses this order.
        dlg.addPage(pageScreen, activity.getString(R.string.page_screen));
        dlg.build();
        dlg.show();
    }

    /**
     * Shows a two-page dialog for font style and font face, tagged "FontSetting". Unlike the habit
     * and UI dialogs, it registers no dismiss listener, so nothing here writes the settings when
     * it closes.
     */
    public void onCmd_Font() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        FontSettingPage pageStyle = new FontSettingPage(activity, mKJViewer);
        FontFacePage pageFont = new FontFacePage(activity, mKJViewer);

        dlg.addPage(pageStyle, activity.getString(R.string.page_font));
        dlg.addPage(pageFont, activity.getString(R.string.theme_title_font));
        dlg.build();
        dlg.setTag("FontSetting");
        dlg.show();
    }

    /**
     * Shows four pages of reading-habit settings: assistant, scroll, click and animation/sound.
     * Each page gets the viewer, so its changes land in mKJViewer.setting.
     */
    public void onCmd_Habit_Seting() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        AssistantSettingView pageAssistant = new AssistantSettingView(activity, mKJViewer);
        ScrollSettingView pageScroll = new ScrollSettingView(activity, mKJViewer);
        GestureSettingView pageClick = new GestureSettingView(activity, mKJViewer);
        AnimSoundSettingView pageAnim = new AnimSoundSettingView(activity, mKJViewer);

        dlg.addPage(pageAssistant, activity.getString(R.string.page_assistant_seting));
        dlg.addPage(pageScroll, activity.getString(R.string.page_scroll_seting));
        dlg.addPage(pageClick, activity.getString(R.string.page_click_seting));
        dlg.addPage(pageAnim, activity.getString(R.string.page_animation_sound_seting));
        dlg.build();
        dlg.setTag("AssistantSeting");
        // The settings are persisted once when the dialog is dismissed, not after each edit.
        // Changes from all four pages are therefore written together, whichever way the dialog
        // closes.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BookDataManager.getInstance().writeSettings(mKJViewer.setting);
            }
        });
        dlg.show();
    }

    /**
     * Combines the two font pages used by onCmd_Font with background and other-setting pages,
     * tagged "UIPageSeting". Like the habit dialog, it writes the settings on dismiss.
     */
    public void onCmd_UIPage_Seting() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        FontSettingPage pageStyle = new FontSettingPage(activity, mKJViewer);
        FontFacePage pageFont = new FontFacePage(activity, mKJViewer);
        BackgroundPage pageBkg = new BackgroundPage(activity, mKJViewer);
        OtherSettingView pageAnim = new OtherSettingView(activity, mKJViewer);

        dlg.addPage(pageStyle, activity.getString(R.string.page_font));
        dlg.addPage(pageFont, activity.getString(R.string.theme_title_font));
        dlg.addPage(pageBkg, activity.getString(R.string.theme_title_bkg));
        dlg.addPage(pageAnim, activity.getString(R.string.page_other_seting));
        dlg.build();
        dlg.setTag("UIPageSeting");
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BookDataManager.getInstance().writeSettings(mKJViewer.setting);
            }
        });
        dlg.show();
    }

    public void onCmd_RotateScreen() {
        // Flips between two orientation values. A current value of 3 becomes 2, and any other
        // value becomes 3. For example, starting from 0 the calls give 3, then 2, then 3.
        int oldOrientation = NetworkChecker.getOrientation(mKJViewer.getActivity());

        int newOrientation;
        switch (oldOrientation) {
            case 3: {
                newOrientation = 2;
                break;
            }
            default: {
                newOrientation = 3;
            }
        }
        // The new value is stored in the setting first, and the stored field is then applied to
        // the activity, so both always hold the same orientation.
        mKJViewer.setting.common.orientation = newOrientation;
        NetworkChecker.setOrientation(mKJViewer.getActivity(), mKJViewer.setting.common.orientation);
    }

    public void onCmd_PinToStart() {
        boolean ok = false;
        // The do/while(false) block gives a single breakable section. ok stays false unless a
        // shortcut is created, so a closed document also ends in the failure toast.
        if (mKJViewer.isOpen())
            do {
                // The read position is saved before the history is read.
                mKJViewer.saveReadPos(false);
                // KOT documents are excluded, and so is an empty or missing read history. The
                // shortcut points at the full path of the history's latest entry.
                if (!mKJViewer.isFormat("KOT") && mKJViewer.readHis != null && mKJViewer.readHis.getCount() > 0) {
                    BookUrl url = mKJViewer.readHis.getLatest();
                    AndroidUtils.addShortcut(mKJViewer.getActivity().getApplicationContext(), url.fullPath);
                    ok = true;
                }

            } while (false);
        if (!ok)
            ToastUtil2.show(mKJViewer.getActivity(), R.string.pintostart_fail);
    }

    public void onCmd_ResetSetting() {
        // Auto-scroll mode is left before the confirmation appears. Other modes are left unchanged
        // here.
        if (mKJViewer.isAutoScrollMode()) {
            mKJViewer.setNormalMode();
        }
        // The reset runs only from the positive button of the confirmation dialog. Passing null as
        // the last argument gives the other button no action of its own.
        DialogHelper.showSimpleDialog(mKJViewer.getActivity(), R.string.TBI_ResetSetting, R.string.reset_setting_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The brightness level is set from NetworkChecker.getFontScale(), and
                        // txtTheme.id is set to -1 before the settings are synced and saved.
                        float brighness = NetworkChecker.getFontScale();
                        mKJViewer.setting.setBrightnessLevel(brighness);
                        mKJViewer.setting.txtTheme.id = -1;
                        KJApplicationInfo.syncSetting(mKJViewer);
                        KJApplicationInfo.saveSetting();

                        // adjust controls offset
                        View v = mKJViewer.getActiveView();
                        // The work area is rebuilt from the active view's current size with origin
                        // (0, 0). For a 1080×1920 view this gives Rect2(0, 0, 1080, 1920). When
                        // there is no active view, this step is skipped.
                        if (v != null) {
                            mKJViewer.initWorkArea(new Rect2(0, 0, v.getWidth(), v.getHeight()));
                        }
                        // The environment is reset and a theme-change event with a null argument
                        // is fired after the work area is set.
                        mKJViewer.resetKJViewerEnv();

                        mKJViewer.fireChangeThemeEvent(null);
                    }
                }, null);
    }

    /**
     * Toggles between the stored day and night styles. The target style is chosen by
     * readingIsDaytimeMode(), readingMode becomes 1 or 0, and txtTheme.id takes the target's id
     * before the target is applied.
     */
    public void onCmd_DayNeightMOde() {
        if (mKJViewer.setting != null) {
            DisplayStyle newStyle = null;
            if (mKJViewer.readingIsDaytimeMode()) {
                // 日间模式->夜间模式
                // 恢复夜间模式样式
                newStyle = mKJViewer.setting.nightTheme;
                // Writing the palette into nightTheme changes the stored night style itself, not a
                // copy.
                newStyle.palette = mKJViewer.setting.txtTheme.palette;

                // readingMode 1 is written when switching to night. The night-to-day branch below
                // writes 0.
                mKJViewer.setting.common.readingMode = 1;
                // A clone of the current style is kept as dayTheme so switching back restores any
                // day-time edits.
                mKJViewer.setting.dayTheme = mKJViewer.setting.txtTheme.clone();
                mKJViewer.setting.txtTheme.id = newStyle.id;
            } else {
                // 夜间模式->日间模式
                // 恢复日间模式样式
                newStyle = mKJViewer.setting.dayTheme;
                // As in the other branch, the current palette is written into the stored day style
                // itself before that style is applied.
                newStyle.palette = mKJViewer.setting.txtTheme.palette;

                mKJViewer.setting.common.readingMode = 0;
                mKJViewer.setting.txtTheme.id = newStyle.id;
            }
            if (newStyle != null && mKJViewer.setting != null) {
                // Brightness changes only when the target style carries a positive screenLight. A
                // value of 0 or below keeps the current brightness.
                if (newStyle.screenLight > 0) {
                    mKJViewer.setBrightness(newStyle.screenLight);
                }
                // A clone is applied, so the stored dayTheme or nightTheme object is not the
                // instance handed to applyStyle. The theme event and frame refresh follow, so
                // views redraw with the new style.
                mKJViewer.setting.applyStyle(newStyle.clone(), false);
                mKJViewer.fireChangeThemeEvent(null);
                if (null != mKJViewer.frame) {
                    mKJViewer.frame.refresh();
                }
                // Saved at the end so readingMode, dayTheme and the applied style are stored
                // together.
                BookDataManager.getInstance().writeSettings(mKJViewer.setting);
            }
        }
    }

    public void onCmd_ChineseCovertMode() {
        DialogHelper.showChineseConvertDialog(mKJViewer.getActivity(), mKJViewer);
    }

    public void onCmd_ZoomMode() {
        // Doc type 2 opens the web zoom dialog and type 3 opens the picture zoom dialog. Every
        // other type does nothing.
        int doctype = mKJViewer.getDocType();
        switch (doctype) {
            case 2: {
                DialogHelper.showWebZoomModeDialog(mKJViewer.getActivity(), mKJViewer);
            }
            break;
            case 3: {
                DialogHelper.showPicZoomModeDialog(mKJViewer.getActivity(), mKJViewer);
            }
            break;
        }
    }

    /**
     * Reopens an EPUB shown as doc type 2 under a sibling archive path formed by appending "2" to
     * its path, keeping the same subPath. For example, path "a.epub" becomes "a.epub2".
     * onCmd_Txt2Html reverses this.
     */
    public void onCmd_Html2Txt() {
        try {
            if (mKJViewer.getDocType() == 2 && mKJViewer.isFormat("EPUB")) {
                ArchivePath ap = ArchivePath.parse((String) mKJViewer.doc.getFilePath());
                // Nothing opens when the file path does not parse into an ArchivePath with a path
                // part.
                if (ap != null && ap.hasPath()) {
                    String filepath = ArchivePath.join(ap.path + "2", ap.subPath);
                    mKJViewer.asyncOpenFile(filepath, 109);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    public void onCmd_Txt2Html() {
        try {
            // The reverse switch applies only to doc type 1 with format "EPUB2".
            if (mKJViewer.getDocType() == 1 && mKJViewer.isFormat("EPUB2")) {
                ArchivePath ap = ArchivePath.parse((String) mKJViewer.doc.getFilePath());
                if (ap != null && ap.hasPath()) {
                    int len = ap.path.length();
                    // Dropping exactly one trailing character undoes the "2" added by
                    // onCmd_Html2Txt. For example, "a.epub2" has length 7, so substring(0, 6)
                    // gives "a.epub".
                    String filepath = ArchivePath.join(ap.path.substring(0, len - 1), ap.subPath);
                    mKJViewer.asyncOpenFile(filepath, 109);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
    }

    /**
     * For doc types 1, 3 and 4, selects tool 0 in paper mode and tool 1 otherwise, then stores its
     * name; type 3 stores it as common.picDefTool, the others as common.txtDefTool.
     */
    public void onCmd_ChooseTools() {
        ToolManager tm;
        int index = 1;
        int m = mKJViewer.getDocType();
        switch (m) {
            case 1:
            case 3:
            case 4:
                mKJViewer.getActiveView();
                if (mKJViewer.isPaperMode()) {
                    index = 0;
                }
                // The tool is taken from the document's own ToolManager by index, and its name is
                // then read back through the viewer's getActiveTool(). Other doc types change
                // nothing.
                tm = mKJViewer.doc.getToolManager();
                tm.setActiveTool(tm.getTool(index));
                if (m == 3)
                    mKJViewer.setting.common.picDefTool = (String) mKJViewer.getActiveTool().getName();
                else
                    mKJViewer.setting.common.txtDefTool = (String) mKJViewer.getActiveTool().getName();
                // The frame is refreshed only when it exists, so a change made before the frame is
                // attached is not redrawn here.
                if (null != mKJViewer.frame)
                    mKJViewer.frame.refresh();
                break;
        }
    }

    /**
     * Shares the current image only for doc type 3 whose format equals "DIR", ignoring case. All
     * other documents do nothing.
     */
    public void onCmd_Share() {
        int m = mKJViewer.getDocType();
        switch (m) {
            case 3:
                if ("DIR".equalsIgnoreCase((String) mKJViewer.doc.getFormat())) {
                    ArchivePath ap = ArchivePath.parse((String) mKJViewer.doc.getFilePath());
                    // The archive path is resolved to a real file path, and that path is then
                    // checked for a usable extension.
                    String filepath = FileEntry.resolveFile(ap.path, ap.subPath);

                    String ext = MimeTypeMap.getFileExtensionFromUrl(filepath);
                    try {
                        // When no extension can be read from the path, the file is copied to a
                        // temp file whose suffix is the subPath's extension, and that copy is
                        // shared instead. If the subPath has no extension either, the copy is
                        // still made but no share intent is started.
                        if (ext == null || ext.length() == 0) {
                            ext = FileEntry.getExtension(ap.subPath);
                            File f = FileStorage.createTempFile("tmp", "." + ext);
                            FileStorage.copyFile(filepath, f.getAbsolutePath(), false);
                            filepath = f.getAbsolutePath();
                        }
                        if (ext != null && ext.length() > 0) {
                            Uri uri = Uri.fromFile(new File(filepath));
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            // The read-permission flag lets the chooser's target app open the file
                            // Uri.
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            mKJViewer.getActivity().startActivity(Intent.createChooser(share, mKJViewer.getActivity().getString(R.string.TBI_Share)));
                        }
                    } catch (IOException e) {
                    }
                }
                break;
        }
    }

    public void onCmd_Quit() {
        // Finishes the viewer's hosting activity. No save happens in this handler.
        mKJViewer.getActivity().finish();
    }

    /**
     * Captures a screenshot of the active view into lastScreen before navigating, after clearing
     * the previous one. This leaves lastScreen holding the page shown before the jump. It returns
     * the viewer's result, or false when no document is open.
     */
    public boolean onCmd_NavigateFront() {
        boolean ok = false;
        if (mKJViewer.isOpen()) {
            mKJViewer.clearLastScreen();
            mKJViewer.lastScreen = mKJViewer.createScreenShots(mKJViewer.getActiveView());
            ok = mKJViewer.onCmd_NavigateFront();
        }
        return ok;
    }

    /**
     * Takes the same screenshot steps as onCmd_NavigateFront, but the viewer's result is
     * discarded, so this method returns false in every case.
     */
    public boolean onCmd_NavigateBack() {
        if (mKJViewer.isOpen()) {
            mKJViewer.clearLastScreen();
            mKJViewer.lastScreen = mKJViewer.createScreenShots(mKJViewer.getActiveView());
            mKJViewer.onCmd_NavigateBack();
        }
        return false;
    }

    /**
     * Saves and syncs the settings before leaving for the settings screen, which is started with
     * request code 107. A DeviceHelper brand check picks AppSettingLightActivity on one brand and
     * AppSettingActivity everywhere else.
     */
    public void onCmd_Menu() {
        mKJViewer.saveSetting();
        KJApplicationInfo.syncSetting(mKJViewer);
        if (DeviceHelper.isBrand(mKJViewer.getActivity(), "Meizu")) {
            mKJViewer.startActivity(107, AppSettingLightActivity.class, null);
        } else {
            mKJViewer.startActivity(107, AppSettingActivity.class, null);
        }
    }

    public void onCmd_OpenOnlineBookDetailPage() {
        // Works only for KOT documents. The read position is saved with true before the detail
        // page opens.
        if (!mKJViewer.isFormat("KOT")) return;
        mKJViewer.saveReadPos(true);
        TextDocument doc = (TextDocument) mKJViewer.doc;

        // The book id comes from the DocumentHandle's collect item. The cast fails with
        // ClassCastException if the book info is not a DocumentHandle.
        BookCollectItem coll = ((DocumentHandle) doc.getBookInfo()).getCollectItem();
        String bookId = coll.bookId;
        String url = KJApplicationInfo.nbsApi.buildBookDetailUrl(mKJViewer.getActivity(), bookId, "rd_bdn");
        // The store page opens only when nbsApi builds a non-null URL.
        if (url != null) {
            OnlineBookStoreActivity.openBookStore(mKJViewer.getActivity(), url, null, null, R.string.recent_page_book_store);
        }
    }

    /**
     * Shows a book-info dialog rather than opening a file. A path is only read for an open
     * document that is not a local file, so local files get the fallback title and path texts.
     */
    public void onCmd_OpenFile() {

        String filepath = null;

        if (mKJViewer.isOpen()
                && !mKJViewer.doc.isLocalFile())
            filepath = (String) mKJViewer.doc.getFilePath();
        BookInfoDialog dlg = new BookInfoDialog(mKJViewer.frame.getContext());
        if (filepath != null) {
            dlg.showBook(FileEntry.getFileName(filepath), "图书路径: " + filepath);
        } else
            dlg.showBook("未获取到图书名", "未获取到图书路径");
    }

    public void onCmd_Feedback() {
        // FLAG_ACTIVITY_NEW_TASK is set on the feedback intent even though it is started from an
        // activity.
        mKJViewer.getActivity().startActivity(
                new Intent(mKJViewer.getActivity(), FeedbackActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void onCmd_Search() {
        Activity activity = mKJViewer.getActivity();
        // With no activity, the search request is dropped silently.
        if (activity != null) {
            activity.onSearchRequested();
        }
    }

    public void onCmd_AddBookmark() {
        // The add-to-shelf dialog comes first only for an online book when the app object exists
        // and isExistCloud() is false. Every other case adds the bookmark directly, with
        // isOnlineBook as the cloud flag.
        if (mKJViewer.isOnlineBook && KJApplicationInfo.kingreaderApp != null && !isExistCloud()) {
            Logger.logInfo("onCmd_AddBookmark===1=");
            ResultCallback rc = new ResultCallback() {
                @Override
                public void onFinished(Object result) {
                    // This callback ignores its result argument and runs for whatever the shelf
                    // dialog reports. It goes on only for KOT documents that have a collect item.
                    BookCollectItem item = getOnlineResource();
                    if (mKJViewer.isFormat("KOT")) {
                        if (item != null) {
                            ResultCallback callback = new ResultCallback() {
                                @Override
                                public void onFinished(Object res) {
                                    // The bookmark is added and the shelf page refreshed only when
                                    // the collect request answers with the string "1". Any other
                                    // answer leaves both untouched.
                                    if ("1".equals(res)) {
                                        addBookMark(mKJViewer.isOnlineBook);
                                        if (KJApplicationInfo.nbookShelfPage != null)
                                            KJApplicationInfo.nbookShelfPage.refresh();
                                    }
                                }
                            };
                            boolean isVipUser = KJApplicationInfo.nbsApi.isVipUser();
                            BookCollectRequest.collect(getBookUrl(), item, mKJViewer.getActivity(), isVipUser, callback);
                        }
                    }
                }
            };
            ((KingReaderApp) (KJApplicationInfo.kingreaderApp)).showAddToShelfDialog(rc, true);
        } else {
            Logger.logInfo("onCmd_AddBookmark===2=");
            addBookMark(mKJViewer.isOnlineBook);
        }
    }

    /**
     * Casts the document to BookDocument and its book info to DocumentHandle. Any other document
     * type throws ClassCastException.
     */
    private BookCollectItem getOnlineResource() {
        return ((DocumentHandle) ((BookDocument) mKJViewer.doc).getBookInfo()).getCollectItem();
    }

    private boolean isExistCloud() {
        // Returns true when cloud history holds a matching BookUrl, and also whenever
        // BookActionHelper.readingPending is false. It is false only when readingPending is true
        // and no match is found. Since onCmd_AddBookmark negates it, the shelf dialog appears only
        // in that one case. A null cloudHistory counts as no match.
        boolean findExist = false;
        BookUrl url = getBookUrl();
        BookUrl bu = KJApplicationInfo.cloudHistory != null ? KJApplicationInfo.cloudHistory.find(url) : null;
        if (bu != null) {
            findExist = true;
        }
        if (findExist || !BookActionHelper.readingPending) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when there is no document or its path is blank. Otherwise it builds a BookUrl
     * from the path, sets the current mark as its position and resolves its id.
     */
    private BookUrl getBookUrl() {
        BookUrl bu = null;
        if (mKJViewer.doc != null) {
            String filepath = (String) mKJViewer.doc.getFilePath();
            if (!ListUtil.isBlank(filepath)) {
                bu = new BookUrl(filepath);
                bu.position = mKJViewer.doc.getCurrentMark();
                bu.resolveId();
            }
        }
        return bu;
    }

    /**
     * Stamps the current mark with the present time in milliseconds. Bookmarks are saved only when
     * addBookmark accepts the mark. When it refuses, an "already exists" toast appears and nothing
     * is saved. A null current mark does nothing and shows no toast.
     */
    private void addBookMark(boolean addToCloud) {
        Logger.logInfo("AndroidKJViewer==addBookMark=0=");
        Bookmark2 mark = mKJViewer.doc.getCurrentMark();
        Logger.logInfo("AndroidKJViewer==addBookMark=1=");
        if (mark != null) {
            Logger.logInfo("AndroidKJViewer==addBookMark=2=");
            mark.time = System.currentTimeMillis();
            if (mKJViewer.doc.addBookmark(mark, addToCloud)) {
                Logger.logInfo("AndroidKJViewer==addBookMark=3=");
                mKJViewer.doc.saveBookmarks(addToCloud);
                ToastUtil2.show(mKJViewer.getActivity(), R.string.tips_add_bookmark_succeed);
            } else {
                Logger.logInfo("AndroidKJViewer==addBookMark=4=");
                ToastUtil2.show(mKJViewer.getActivity(), R.string.tips_add_bookmark_exist);
            }
        }
    }

    /**
     * Starts a whole-book download. downloadFlag ends false if the document is closed or in
     * selection mode, if it is not a TextDocument, if its book info is not a DocumentHandle, or if
     * the collect item is not downloadable. Any false flag shows the "unsupported" toast. In this
     * class, dlgEntireDownload's confirm button calls it.
     */
    public void onCmd_DownLoad() {
        boolean downloadFlag = true;
        if (!mKJViewer.isOpen()) {
            downloadFlag = false;
        }
        if (downloadFlag) {
            // The do/while(false) block lets each failed check leave with break. The successful
            // download path also breaks out, with the flag still true.
            do {
                if (mKJViewer.isSelectionMode()) {
                    downloadFlag = false;
                    break;
                }
                if ((!(mKJViewer.doc instanceof TextDocument))) {
                    downloadFlag = false;
                    break;
                } else {
                    com.free.hot.reader.filetype.format.document.BookDocument bookDoc = ((TextDocument) mKJViewer.doc).getBookInfo();
                    if (bookDoc instanceof DocumentHandle) {
                        DocumentHandle bookHandle = (DocumentHandle) bookDoc;
                        BookCollectItem coll = bookHandle.getCollectItem();
                        if (coll.downloadable) {
                            // The chapter count passed to the download is the size of the handle's
                            // total chapter list.
                            int chapsize = bookHandle.getTotal().getCount();
                            BookActionHelper helper = new BookActionHelper(mKJViewer.getActivity());
                            helper.downloadEntireBook(coll, chapsize);
                            break;
                        } else {
                            downloadFlag = false;
                            break;
                        }
                    }
                    // This line is reached only when the book info is not a DocumentHandle.
                    downloadFlag = false;
                }
            } while (false);
        }
        if (!downloadFlag) {
            String txt = mKJViewer.getActivity().getResources().getString(R.string.unsupport_entired_ownload);
            ToastUtil2.show(mKJViewer.getActivity(), txt);
        }
    }

    public void onCmd_Commet() {
        // Returns silently, with no toast, when no document is open or a selection is in progress.
        // The document is then cast to TextDocument without a check.
        if ((!mKJViewer.isOpen()) || mKJViewer.isSelectionMode()) {
            return;
        }
        com.free.hot.reader.filetype.format.document.BookDocument bookDoc = ((TextDocument) mKJViewer.doc).getBookInfo();
        if (bookDoc instanceof DocumentHandle) {
            DocumentHandle bookHandle = (DocumentHandle) bookDoc;
            BookCollectItem coll = bookHandle.getCollectItem();
            // The comment page URL joins the API base, the book id and the URL-encoded account
            // token with fixed query parameters.
            String url = ApiUrls.baseUrl + "/BookDetail/comment/" + coll.bookId + "?tk="
                    + URLEncoder.encode(KJApplicationInfo.nbsApi.getToken())
                    + "&ak=tkr_android&lw=ul&ism=1";
            OnlineBookStoreActivity.openBookStore(mKJViewer.getActivity(), url, null, null, R.string.unsupport_comment);
        } else {
            String txt = mKJViewer.getActivity().getResources().getString(R.string.unsupport_comment);
            ToastUtil2.show(mKJViewer.getActivity(), txt);
        }

    }

    /**
     * Lists a chapter-based document's inner files in InnerFileActivity under request code 130.
     * Documents that are not chapter based, and all KOT documents, get the same "unsupported"
     * toast. Nothing happens when no document is open.
     */
    public void onCmd_ShowInnerFiles() {
        if (mKJViewer.isOpen()) {
            do {
                if (!mKJViewer.doc.isChapterBased()) {
                    ToastUtil2.show(mKJViewer.getActivity(), R.string.unsupport_showinnerfiles);
                    break;
                }
                if (mKJViewer.isFormat("KOT")) {
                    ToastUtil2.show(mKJViewer.getActivity(), R.string.unsupport_showinnerfiles);
                    break;
                }
                ArrayList innerFiles = (ArrayList) mKJViewer.doc.getChapters();
                int innerIndex = mKJViewer.doc.getChapterIndex();
                // The current chapter item is passed only when the index is inside the list. For a
                // list of 5, index 4 passes item 4, while -1 or 5 pass null.
                Bundle data = InnerFileActivity.buildArguments(innerFiles, innerIndex >= 0 && innerIndex < innerFiles.size()
                        ? (com.free.hot.filetype.ChapterItem) innerFiles.get(innerIndex) : null);
                mKJViewer.startActivity(130, InnerFileActivity.class, data);
            } while (false);

        }
    }

    /**
     * Acts only on an open doc type 1 that is not in selection mode, and there it only calls
     * setNormalMode(). Every other case does nothing.
     */
    public void onCmd_ShowPercent() {
        if (mKJViewer.isOpen()) {
            int m = mKJViewer.getDocType();
            switch (m) {
                case 1:
                    if (!mKJViewer.isSelectionMode()) {
                        mKJViewer.setNormalMode();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onCmd_ReadByKRComic() {
        int m = mKJViewer.getDocType();
        // Hands a doc type 3 document to the comic plugin, and only when that plugin is installed.
        // The document format, archive path and subPath are passed along with 176.
        if (3 == m && PluginUtil.isComicPluginInstalled(mKJViewer.getActivity())) {
            ArchivePath ap = ArchivePath.parse((String) mKJViewer.doc.getFilePath());
            PluginUtil.openBookViewer(mKJViewer.getActivity(), (String) mKJViewer.doc.getFormat(), ap.path, ap.subPath,
                    176);
        }
    }

    public void onCmd_ShowUserGruid() {
        if (mKJViewer.isOpen()) {
            // Special modes are left only when a document is open. The guide activity starts in
            // either case, with request code 125 and extra "where_whatNewActivity" set to 2.
            mKJViewer.setNormalMode();
        }
        Intent i = new Intent(mKJViewer.getActivity(), WhatNewActivity2.class);
        i.putExtra("where_whatNewActivity", 2);
        if (null != i) {
            mKJViewer.getActivity().startActivityForResult(i, 125);
        }
    }

    public void onCmd_ChooseCharset() {
        // For an open doc type 1, a selection in progress cancels the command. Otherwise the mode
        // is reset first. In all remaining cases, including a closed document, the charset dialog
        // is shown.
        if (mKJViewer.isOpen() && mKJViewer.getDocType() == 1) {
            if (mKJViewer.isSelectionMode()) {
                return;
            }
            mKJViewer.setNormalMode();
        }
        DialogHelper.showCharsetDialog(mKJViewer.getActivity(), mKJViewer);
    }

    /**
     * Builds a four-page dialog: themes, background, font face and margins. A click on a theme
     * item switches day or night mode, applies the chosen style and refreshes the font and margin
     * pages, so they show values from the new style.
     */
    public void onCmd_ThemeSetting() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        // theme page
        ThemePage pageTheme = new ThemePage(activity);
        pageTheme.bindViewer(mKJViewer);

        // The theme page height scales with NetworkChecker.getFontScale(). A scale of 1.5 gives
        // 1.5 × 300 = 450 pixels, and the fractional part is dropped by the int cast.
        int height = (int) (NetworkChecker.getFontScale() * 300.0F);
        dlg.addPage(pageTheme, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height), activity.getString(R.string.theme_title_theme));

        // background page
        BackgroundPage pageBkg = new BackgroundPage(activity, mKJViewer);
        dlg.addPage(pageBkg, activity.getString(R.string.theme_title_bkg));

        // font page
        FontFacePage pageFont = new FontFacePage(activity, mKJViewer);
        dlg.addPage(pageFont, activity.getString(R.string.theme_title_font));

        // margin page
        MarginPage pageMargin = new MarginPage(activity, mKJViewer);
        dlg.addPage(pageMargin, activity.getString(R.string.page_margin));

        // set event listener
        pageTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.logRawInfo("testRT", "page1=onItemClick==position==" + position);
                // Position 0 is ignored. From position 1 on, the item is read from the theme
                // page's data model at the same index.
                if (position >= 1) {
                    BookItem mi = pageTheme.getDataModel().get(position);
                    DisplayStyle style = (DisplayStyle) mi.data;
                    if (style != null && mKJViewer.setting != null) {
                        // Night mode is chosen only for an item of type 0 whose style has gestures
                        // enabled with page mode 0. All other cases fall back to day mode.
                        if (mi.type == 0 && style.gesture.enabled) {
                            if (style.gesture.getPageMode() == 0) {
                                // 恢复夜间模式样式
                                mKJViewer.setting.common.readingMode = 1;
                                // Entering night mode keeps a clone of the current style as
                                // dayTheme, as the day/night toggle does.
                                mKJViewer.setting.dayTheme = mKJViewer.setting.txtTheme.clone();
                                if (null != mKJViewer.frame) {
                                    mKJViewer.frame.refresh();
                                }
                            } else {
                                // 恢复日间模式样式
                                if (mKJViewer.setting.common.readingMode != 0) {
                                    mKJViewer.setting.common.readingMode = 0;
                                    if (null != mKJViewer.frame) {
                                        mKJViewer.frame.refresh();
                                    }
                                }
                            }
                        } else {
                            if (mKJViewer.setting.common.readingMode != 0) {
                                mKJViewer.setting.common.readingMode = 0;
                                if (null != mKJViewer.frame) {
                                    mKJViewer.frame.refresh();
                                }
                            }
                        }
                        // The clone keeps the list item's DisplayStyle separate from the applied
                        // one. The font and margin pages are refreshed after the event so they
                        // reread the new setting values.
                        mKJViewer.setting.applyStyle(style.clone(), false);
                        mKJViewer.fireChangeThemeEvent(null);
                        pageFont.refresh();
                        pageMargin.refresh();
                    }
                }
            }
        });

        dlg.build();
        // The dialog is tagged with this handler's class name rather than a fixed string.
        dlg.setTag(this.getClass().getName());
        dlg.show();
    }

    /**
     * Shows the same single ScreenSettingPage as onCmd_AdjustBrightness, but tagged "ReadSetting".
     */
    public void onCmd_ReadSetting() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        ScreenSettingPage pageScreen = new ScreenSettingPage(activity, mKJViewer);

        dlg.addPage(pageScreen, activity.getString(R.string.page_screen));
        dlg.build();
        dlg.setTag("ReadSetting");
        dlg.show();
    }

    /**
     * Shows the typesetting page alone in a dialog tagged "TypesetSetting".
     */
    public void onCmd_TypesetType() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        TypeSettingPage pageTypeSet = new TypeSettingPage(activity, mKJViewer);

        dlg.addPage(pageTypeSet, activity.getString(R.string.page_typesetting));
        dlg.build();
        dlg.setTag("TypesetSetting");
        dlg.show();
    }

    /**
     * Pairs the screen page with the gesture page in a dialog tagged "ScreenSetting".
     */
    public void onCmd_ScreenSetting() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        ScreenSettingPage pageScreen = new ScreenSettingPage(activity, mKJViewer);
        GesturePage pageGesture = new GesturePage(activity, mKJViewer);

        dlg.addPage(pageScreen, activity.getString(R.string.page_screen));
        dlg.addPage(pageGesture, activity.getString(R.string.page_gesture));
        dlg.build();
        dlg.setTag("ScreenSetting");
        dlg.show();
    }

    /**
     * Shows the quick-setting page alone. The dialog gets no tag.
     */
    public void onCmd_QuickSetting() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        QuickSettingPage page = new QuickSettingPage(activity, mKJViewer);

        dlg.addPage(page, activity.getString(R.string.TBI_QuickSetting));
        dlg.build();
        dlg.show();
    }

    /**
     * Shows hit-area and page-turn pages. Doc type 2 calls showAt(1) instead of show().
     */
    public void onCmd_GestureSetting() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        HitAreaPage pageHitArea = new HitAreaPage(activity, mKJViewer);
        PageTurnPage pageTurnPage = new PageTurnPage(activity, mKJViewer);

        dlg.addPage(pageHitArea, activity.getString(R.string.page_gesture));
        dlg.addPage(pageTurnPage, activity.getString(R.string.page_turn_page));
        dlg.build();
        dlg.setTag("GestureSetting");
        if (mKJViewer.getDocType() != 2)
            dlg.show();
        else
            dlg.showAt(1);
    }

    public void onCmd_PluginSetting() {
        mKJViewer.setNormalMode();
        mKJViewer.setFullScreen(true);
        Activity activity = mKJViewer.getActivity();
        SettingDialog dlg = new SettingDialog(activity);
        OfficialPluginPage pageOfficial = new OfficialPluginPage(activity, mKJViewer);
        ThirdPartyPluginPage pageThirdParty = new ThirdPartyPluginPage(activity, mKJViewer);

        dlg.addPage(pageOfficial, activity.getString(R.string.page_official_plugin));
        dlg.addPage(pageThirdParty, activity.getString(R.string.page_third_party_plugin));
        dlg.build();
        dlg.setTag("PluginSetting");
        dlg.show();
    }

    /**
     * Delegates the update check to GuideHelper, passing the viewer's settings and the fixed
     * argument 3.
     */
    public void onCmd_OnlineUpdate() {
        GuideHelper.getInstance().checkOnlineUpdate(mKJViewer.getActivity(), mKJViewer.setting, 3);
    }

    /**
     * 阅读界面菜单命令
     **/
    private void onlineBookMenuCmd(int cmd) {
        // Without a network connection every id only triggers the open-network prompt. With a
        // connection, each id opens a different store target. Ids 153 and 154 use the current
        // book's id, and ids outside 153–158 do nothing.
        Activity appActivity = mKJViewer.getActivity();
        if (!NetworkChecker.isNetworkAvailable(appActivity)) {
            // 当前没有网络可用，请开启网络连接
            KJApplicationInfo.youNeedToOpenNet(appActivity);
        } else {
            switch (cmd) {
                case 153: {
                    String url = KJApplicationInfo.nbsApi.buildBookDetailUrl(appActivity, getOnlineBookId(), "rd_bdn");
                    OnlineBookStoreActivity.openBookStore(appActivity, url, null, null, R.string.recent_page_book_store);
                }
                break;
                case 154: {
                    String url = KJApplicationInfo.nbsApi.buildCommentUrl(appActivity, getOnlineBookId());
                    OnlineBookStoreActivity.openBookStore(appActivity, url, null, null, R.string.recent_page_book_store);
                }
                break;
                case 155: {
                    String BookStore = KJApplicationInfo.nbsApi.buildPageUrl(appActivity);
                    OnlineBookStoreActivity.openBookStore(appActivity, BookStore, null, null, R.string.recent_page_book_store);
                }
                break;
                case 156: {
                    BookActionHelper.openStoreOrLogin(appActivity);
                }
                break;
                case 157: {
                    String url = KJApplicationInfo.nbsApi.buildClassifiedUrl(appActivity);
                    OnlineBookStoreActivity.openBookStore(appActivity, url, null, null, R.string.recent_page_book_store);
                }
                break;
                case 158: {
                    // The customer-service dialog is shown only when DialogHelper returns one.
                    Dialog dlg = DialogHelper.showCustomServiceDialog((Context) appActivity);
                    if (dlg != null) {
                        dlg.show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Takes the same cast chain as getOnlineResource and returns the collect item's bookId. A
     * document of another type throws ClassCastException.
     */
    private String getOnlineBookId() {
        return ((DocumentHandle) ((BookDocument) mKJViewer.doc).getBookInfo()).getCollectItem().bookId;
    }

    /**
     * Offers the pay-mode change only for KOT documents. The request is sent from the confirm
     * button after the dialog is dismissed.
     */
    private void changePayMode() {
        if (mKJViewer.isFormat("KOT")) {
            final Activity act = mKJViewer.getActivity();
            final View footer = LayoutInflater.from(act).inflate(R.layout.ctr_change_pay_mode_dialog, null);
            DialogHelper.buildViewDialog(mKJViewer.getActivity(), footer, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BookCollectItem coll = ((DocumentHandle) ((BookDocument) mKJViewer.doc).getBookInfo()).getCollectItem();
                    // A bookId that does not parse as a long leaves 0, and then no request is
                    // sent. "12345" sends 12345, while "abc" or "0" send nothing.
                    long bookId = 0;
                    try {
                        bookId = Long.parseLong(coll.bookId);
                    } catch (Exception ex) {
                    }
                    if (bookId != 0) {
                        KJApplicationInfo.nbsApi.changeBookPayMode(act, bookId);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void seniorSeting() {
        // The settings are synced before AppSettingActivity starts for result with request code
        // 107, the same code onCmd_Menu uses. Unlike onCmd_Menu, it calls startActivityForResult
        // on the activity directly.
        KJApplicationInfo.syncSetting(mKJViewer);
        Activity appActivity = mKJViewer.getActivity();
        Intent intent = null;
        if (DeviceHelper.isBrand(appActivity, "Meizu")) {
            intent = new Intent(appActivity, AppSettingActivity.class);
        } else {
            intent = new Intent(appActivity, AppSettingActivity.class);
        }
        appActivity.startActivityForResult(intent, 107);
    }

    /**
     * Store pages open only with a network connection and a logged-in user; without login the
     * sign-in screen opens instead.
     */
    private void gotoBookstore(int cmd) {
        Activity activity = mKJViewer.getActivity();
        if (!NetworkChecker.isNetworkAvailable(activity)) {
            KJApplicationInfo.youNeedToOpenNet(activity);
        } else if (KJApplicationInfo.logined(activity)) {
            // url stays null for any id outside 163–167, and the isEmpty check then skips opening
            // the store.
            String url = null;
            switch (cmd) {
                case 163:
                    url = KJApplicationInfo.nbsApi.buildPathUrl(activity, "User/Signin");
                    ReadingService.trackSignin();
                    break;
                case 164:
                    url = KJApplicationInfo.nbsApi.buildUserUrl(activity);
                    ReadingService.trackRegister();
                    break;
                case 165:
                    url = KJApplicationInfo.nbsApi.buildPageUrl(activity);
                    break;
                case 166:
                    url = KJApplicationInfo.nbsApi.buildClassListUrl(activity);
                    break;
                case 167:
                    // The search URL is built with an empty query string.
                    url = KJApplicationInfo.nbsApi.buildSearchUrl(activity, "");
                    break;
            }
            if (!StringUtils.isEmpty(url)) {
                OnlineBookStoreActivity.openBookStore(activity, url, null, null, R.string.recent_page_book_store);
            }
        }
    }

    /**
     * Shows a confirmation for downloading the whole book. The confirm button dismisses the dialog
     * and then runs onCmd_DownLoad, which makes its own checks and may still show the
     * "unsupported" toast. The cancel label is parsed from an HTML string resource.
     */
    private void dlgEntireDownload(Context context) {
        int mode = R.layout.dlg_entire_book_download;
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(mode, null);
        MessageDialog dlg = new MessageDialog(context);
        dlg.setCustomView(view);
        dlg.setPositiveButton(R.string.ok_entire_download_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onCmd_DownLoad();
                    }
                });
        dlg.setNegativeButton(Html.fromHtml(context.getString(R.string.cancel_download_txt)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Dim flags are cleared before show(), so the dialog appears without dimming the reader
        // behind it.
        dlg.clearDimFlags();
        dlg.show();
    }

    /**
     * Opens the share dialog only when a document exists, casting it to TextDocument and its book
     * info to DocumentHandle. The collect item's sourceId is passed as the book name. When the
     * collect item is null, the dialog still opens, with null id and name. Two share events are
     * recorded after show().
     */
    private void showOneShare() {
        String bookId = null;
        String bookName = null;
        if (mKJViewer.doc != null) {
            com.free.hot.reader.filetype.format.document.BookDocument bookDoc = ((TextDocument) mKJViewer.doc)
                    .getBookInfo();
            BookCollectItem bci = ((DocumentHandle) bookDoc).getCollectItem();
            if (bci != null) {
                bookId = bci.bookId;
                bookName = bci.sourceId;
            }
            ShareDialog sd = new ShareDialog(mKJViewer.getActivity());
            sd.setBookId(bookId);
            sd.setBookName(bookName);
            sd.show();
            EventStatistics.track(mKJViewer.getActivity(), "br_share");
            ReadingService.trackShare();
        }

    }
}
