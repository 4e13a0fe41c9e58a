/*
 * Static helpers used across the app. They cover package queries and APK install, a blocking HTTP
 * download to a file, text sharing and the clipboard, launcher shortcuts for books, speech
 * recognition start and result handling, screen metrics, small string checks, URL parameter
 * parsing and lookup of the launcher's favorites provider. Most helpers catch their exceptions and
 * signal failure through a false, null or empty return. The favorites URI is cached in a static
 * field after the first lookup.
 */
package com.free.hot.os.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.base.R;
import com.free.hot.os.android.ui.main.storage.BookEntry;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.filetype.FileStorage;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.recharge.Base64Codec;
import com.free.hot.os.android.reader.loader.DownloadManager2;
import com.free.hot.os.android.net.download.DownloadTask;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.ui.uicontrols.fragment.AllBookShelfRefactor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * A collection of static utility methods.
 */
public class AndroidUtils {
    public static String       primaryText    = "";
    public static String       secondaryText  = "";
    public static String       tertiaryText   = "";
    public static String       quaternaryText = "";
    public static boolean      enabledFlag    = true;

    /**
     * Returns true once the install screen is started, not when the install completes; a missing
     * file or null context returns false. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
     * it.
     */
    public static boolean installApk(Context context, String path) {
        boolean result = false;
        if (FileStorage.exists(path) && context != null) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.fromFile(new File(path)), type);
            context.startActivity(intent);
            result = true;
        }
        return result;
    }

    /**
     * Returns null when this app's own package cannot be found; GET_ACTIVITIES also fills
     * pi.activities.
     */
    public static PackageInfo getSelfPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            int flag = PackageManager.GET_ACTIVITIES;
            pi = pm.getPackageInfo(context.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return pi;
    }

    /**
     * True only when the package is installed and its versionCode is at least the given value; a
     * missing package gives false.
     */
    public static boolean isAppVersionAtLeast(Context context, String packageName, int versionCode) {
        boolean rst = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null && pi.versionCode >= versionCode) {
                rst = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return rst;
    }



    public interface DownloadProgressListener {
        void onProgress(int progress, int max);
    }

    /**
     * Downloads url into the file local on the calling thread, so it must not run on the main
     * thread. It returns true only after a 200 response has been read to end of stream. Any other
     * status or any exception returns false, and a partial file is deleted if it was opened.
     */
    public static boolean downloadFile(String url, String local,
            DownloadProgressListener listener) {
        boolean result = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        int total = 0;
        int size = 0;
        int offset = 0;
        byte[] buffer = null;
        try {
            // setFollowRedirects is a static switch and affects every HttpURLConnection in the
            // process, not only this one.
            HttpURLConnection.setFollowRedirects(true);
            URL _url = new URL(url);
            conn = (HttpURLConnection) _url.openConnection();
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.0.19) Gecko/2010031422 (FoxPlus) Firefox/3.0.19 (.NET CLR 3.5.30729)");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                // getContentLength returns -1 when the server sends no length, so the listener's
                // max can be -1.
                size = conn.getContentLength();
                buffer = new byte[32 * 1024];
                fos = new FileOutputStream(local);
                bos = new BufferedOutputStream(fos, buffer.length);
                while ((offset = is.read(buffer, 0, buffer.length)) > -1) {
                    // Zero-byte reads are skipped, so the listener runs only when bytes arrive; it
                    // gets the running total and the size, for example 32768 of 100000 after one
                    // full buffer.
                    if (offset > 0) {
                        bos.write(buffer, 0, offset);
                        total += offset;
                        if (listener != null)
                            listener.onProgress(total, size);
                    }
                }
                result = true;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            // bos wraps fos, so bos is flushed and closed first to write its buffered bytes before
            // the file is closed.
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
        // fos is set only once the file was created, so a failed download removes it; a failure
        // before the file was opened leaves local untouched.
        if (!result && fos != null)
            new File(local).delete();
        return result;
    }
    
   

    

    /**
     * Null or empty content starts nothing; otherwise the system chooser opens with a plain-text
     * send, and any failure is ignored.
     */
    public static void shareText(Context context, String content) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            if (content != null && content.length() > 0) {
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(sharingIntent, null));
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Any failure, including a null service, is ignored, and the clipboard is left as it was.
     */
    public static void copyToClipboard(Context context, String content) {
        try {
            android.text.ClipboardManager cm = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(content);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public static void checkDeviceManufacturer(Activity activity) {
        try {
            String m = (Build.MANUFACTURER == null ? "" : Build.MANUFACTURER
                    .toLowerCase());
            if (!"".equals(m) && !"".equals(m)) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeShortcut(Context context, String path, String name) {
        try {
            if (!StringUtils.isEmpty(name)) {
                final Intent shortcut = new Intent(
                        "com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                final Intent shortcutIntent = new Intent();
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                String pathid = Uri.encode(path);
                String data = "kr://bookshelf:1977/view?id=" + pathid;
                shortcutIntent.setData(Uri.parse(data));
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                context.sendBroadcast(shortcut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Pins a launcher shortcut that reopens a book by its path. The path is parsed as an
     * ArchivePath and only its outer path is used. A path that is not on disk is skipped unless it
     * ends with epub2. The shortcut name is the file name, without its extension for files.
     */
    public static void addShortcut(Context context, String path) {
        try {
            if (StringUtils.isEmpty(path))
                return;
            ArchivePath ap = ArchivePath.parse(path);
            File file = new File(ap.path);
            if (!file.exists()
                    && (StringUtils.isEmpty(ap.path) || !ap.path.toLowerCase()
                            .endsWith("epub2")))
                return;
            final String p = ap.path;
            String name = "";
            if (file.isDirectory()) {
                name = FileEntry.getFileName(p);
            } else {
                name = FileEntry.getFileName(p);
                name = FileEntry.removeExtension(name);
            }
            final Intent shortcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra("duplicate", false); // 不允许重复创建
            final Intent shortcutIntent = new Intent();
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Uri.encode escapes slashes and other reserved characters, so the whole path fits in
            // the id value.
            String pathid = Uri.encode(p);
            String data = "kr://bookshelf:1977/view?id=" + pathid;
            shortcutIntent.setData(Uri.parse(data)); // 下次启动这个application时的页面
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            int entity = 0;

            // An icon extra is added only for a known book that isStarted; otherwise the broadcast
            // carries no icon.
            BookEntry chp = BookDataManager.getInstance().findBookByPath(p);
            if (chp != null && chp.isStarted()) {
                Bitmap bmCover = BookDataManager.getInstance().getCover(chp.id);
                if (bmCover != null) {
                    // The cover is scaled to 90 by 90 pixels whatever its aspect ratio.
                    Bitmap coverBitmap = Bitmap.createScaledBitmap(bmCover, 90,
                            90, true);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, coverBitmap);
                } else {
                    String coverAbsPath = FileEntry.getFileName(p);
                    entity = coverAbsPath.length() > 0 ? coverAbsPath
                            .hashCode() : entity;
                    entity = (entity < 0) ? -entity : entity;
                    Intent.ShortcutIconResource shortcutRes = Intent.ShortcutIconResource
                            .fromContext(context, AllBookShelfRefactor.DEFAULT_COVER);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            shortcutRes);
                }
            }
            // The toast follows the send directly; sendBroadcast returns nothing, so the toast
            // does not reflect whether a launcher added the shortcut.
            context.sendBroadcast(shortcut);

            ToastUtil2.show(context, R.string.pintostart_success);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    
    
    
    // Google voice recognition start
    public static boolean isVoiceRecognitionAvailable(Context context) {
        // True when at least one installed activity handles ACTION_RECOGNIZE_SPEECH, that is, when
        // startVoiceRecognition has a target.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        return activities != null && !activities.isEmpty();
    }

    /**
     * Starts free-form recognition with an empty prompt. The text comes back to the activity's
     * onActivityResult under requestCode, where handleVoiceResult reads it. Returns false only if
     * starting threw.
     */
    public static boolean startVoiceRecognition(final Activity activity, int requestCode) {
        boolean result = false;
        try {
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
            activity.startActivityForResult(intent, requestCode);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same as startVoiceInputWithDownload with the flag false: starts recognition when it is
     * available and otherwise offers the download.
     */
    public static boolean startVoiceInput(final Activity activity, int requestCode) {
    	return startVoiceInputWithDownload(activity, requestCode, false);
    }

    // Returns true only when the download prompt was shown
    public static boolean startVoiceInputWithDownload(final Activity activity, int requestCode,boolean alwaysTipDownloadGoogleSearch) {
      // With a recognizer installed and the flag true, nothing is started and no dialog appears.
      boolean shown = false;
      if (isVoiceRecognitionAvailable(activity)) {
            if (!alwaysTipDownloadGoogleSearch) {
                startVoiceRecognition(activity, requestCode);
            }
      } else {
            MessageDialog.showConfirmDialog(activity, 0,
                    R.string.tips_down_google_voice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download is queued only when a network is available; otherwise
                            // the user is asked to turn one on and nothing is queued.
                            if (!NetworkChecker.isNetworkAvailable(activity)) {
                                KJApplicationInfo.youNeedToOpenNet(activity);
                            } else {
                                try {
                                    String downloadPath = BookDataManager.getDownloadsDir()
                                            + "/GoogleVoice.apk";
                                    byte[] apkUrl = Base64Codec.decode("");
                                    DownloadTask task = new DownloadTask(new String(
                                            apkUrl), downloadPath, activity
                                            .getString(R.string.tips_google_voice));
                                    DownloadManager2 dm = DownloadManager2.getInstance();
                                    // A false from addTask is reported with the task-exists
                                    // message, and start is not called.
                                    if (dm.addTask(task)) {
                                        dm.start();
                                        ToastUtil2.show(activity,
                                                R.string.voice_search_hint_message, 1000);
                                    } else {
                                        ToastUtil2.show(activity,
                                                R.string.voice_search_hint_message_tast_exist,
                                                1000);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            shown = true;
        }
        return shown;
    }

    public static boolean handleVoiceResult(final Context context, final int requestCode,
            int resultCode, Intent data, final VoiceResultCallback callback) {
        // Results are read only for RESULT_OK with a callback. The method returns true when a
        // result was delivered or a choice dialog opened, and false for a cancelled, missing or
        // failed result.
        if (resultCode == Activity.RESULT_OK && callback != null) {
            try {
                final ArrayList<String> results = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results == null) {
                    return false;
                }
                // A single result goes straight to the callback; an empty list throws on get(0),
                // the exception is caught, and false is returned.
                if (results.size() < 2) {
                    callback.onVoiceResult(requestCode, results.get(0));
                    return true;
                } else {
                    // Two or more results open a single-choice dialog with the first entry
                    // preselected. The callback runs only when an item is tapped, so cancelling
                    // delivers nothing even though true was returned.
                    MessageDialog dlg = new MessageDialog(context);
                    CharSequence[] items = new CharSequence[results.size()];
                    int index = 0;
                    for (String item : results) {
                        items[index++] = item;
                    }
                    dlg.setTitle(R.string.tips_google_voice);
                    dlg.setSingleChoiceItems(items, 0,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    callback.onVoiceResult(requestCode,
                                            results.get(which));
                                }
                            });
                    dlg.setNegativeButton(R.string.cancel, null);
                    dlg.clearDimFlags();
                    dlg.show();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public interface VoiceResultCallback {
        void onVoiceResult(int requestCode, String text);
    }
    // Google voice recognition end
      
      public static int getScreenHeight(Context context){
        // The context must be an Activity, since it is cast to reach the window manager; the value
        // is the default display's size in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
      }
      public static int getScreenWidth(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
      }
      
      /**
       * Mind the argument order (max, min). For a non-negative min the result runs from min up to
       * but not including max, because Math.random is below 1 and the cast truncates: max 10 and
       * min 5 give 5 to 9.
       */
      public static int randomInRange(int max,int min){
          return  (int)(min + ((max-min) * Math.random()));
      }
      
      /**
       * Returns the package's launch intent only when it resolves to at least one activity; an
       * empty package name or an unresolvable intent gives null.
       */
      public static Intent getLaunchIntent(Context context,String pkg){
          Intent intent = null;
          if (!StringUtils.isEmpty(pkg)) {
              intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
              boolean startOK = false;
              if (intent != null) {
                  List<ResolveInfo> acts = context.getPackageManager().queryIntentActivities(intent, 0);
                  startOK = acts != null && acts.size() > 0;
              }
              if (!startOK) {
                  intent = null;
              }
          }
          return intent;
      }
          
      /**
       * True only for exactly 11 ASCII digits, since matches needs the whole string to match; a
       * null phone throws.
       */
      public static boolean isPhoneNumber(String phone){
          Pattern p = Pattern.compile("[0-9]{11}"); 
          Matcher m = p.matcher(phone);  
          return m.matches();
      }
      
      /**
       * Every character must be an ASCII digit 0-9, so other Unicode digits do not match.
       */
      public static boolean isAllDigits(String number){
          Pattern p = Pattern.compile("[0-9]*"); 
          Matcher m = p.matcher(number);  
          return m.matches();
      }
      
    /**
     * Returns null for an empty url and otherwise a map, possibly empty. When the url has a ?,
     * every ?-separated piece that holds & or = is parsed, including the piece before the first ?.
     * Without a ? the whole string is parsed as pairs. A later duplicate key overwrites an earlier
     * one, and values are not URL-decoded. For example, a?x=1&y=2&z gives {x=1, y=2}.
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new HashMap<String, String>(0);
        if (StringUtils.isEmpty(url)) {
            params = null;
        } else {
            if (url.contains("?")) {
                String[] prms = url.split("\\?");
                for (int i = 0; i < prms.length; i++) {
                    if (prms[i].contains("&") || prms[i].contains("=")) {
                        params = parseParamPairs(params, prms[i]);
                    }
                }
            } else {
                params = parseParamPairs(params, url);
            }
        }
        return params;
    }

    private static Map<String, String> parseParamPairs(Map<String, String> params, String paramStr) {
        String[] prms2 = paramStr.split("&");
        for (int j = 0; j < prms2.length; j++) {
            String[] kv = prms2[j].split("=");
            // Only pieces with exactly one = are kept: k= splits into one part and a=b=c into
            // three, so both are dropped.
            if (kv.length == 2) {
                params.put(kv[0], kv[1]);
            }
        }
        return params;
    }
    
    /**
     * A true flag clears FLAG_FULLSCREEN and shows the status bar; false sets the flag and hides
     * it.
     */
    public static void setFullScreen(Activity activity,boolean flag) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes(); 
        if(flag){ 
            attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        }else{ 
            attrs.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN; 
        } 
        activity.getWindow().setAttributes(attrs); 
    }     
    public static void hideStatusBar(Activity activity) {
        // Only screenMode 2 leaves the status bar visible; any other value sets full screen.
        boolean hide = KJApplicationInfo.setting.common.screenMode != 2;
        setFullScreen(activity, !hide);
      
    }
    
    public static int getStatusBarHeight(Context context){
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when no such
        // resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    
    /**
     * Set on the first call and reused after that; getFavoritesUri always returns a non-empty
     * string, so the provider scan runs once per process.
     */
    private static String cachedFavoritesUri=null;
    private final static String PERMISSION_READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";
    private static String cachedHomePackage = null;
    /**
     * True when the launcher's favorites table has a row whose title equals name. A missing
     * provider, a null cursor or any query error gives false. Reading that table usually requires
     * the launcher's READ_SETTINGS permission.
     */
    public static boolean hasShortcut(Context cr, String name) {
        boolean result = false;
        if (cr == null || TextUtils.isEmpty(name)) {
            return result;
        }
        if (TextUtils.isEmpty(cachedFavoritesUri)) {
            cachedFavoritesUri = getFavoritesUri(cr);
        }
        ContentResolver resolver = cr.getContentResolver();
        if(!TextUtils.isEmpty(cachedFavoritesUri)){
            try {
                Cursor c = resolver.query(Uri.parse(cachedFavoritesUri), new String[] {
                        "title", "iconResource" }, "title=?", new String[] { name }, null);
                if (c != null && c.getCount() > 0) {
                    result = true;
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Returns the package of the activity that answers the HOME intent. It returns an empty string
     * when nothing resolves, or when the answer comes from package android, which is the system
     * chooser shown when no default home is set.
     */
    public static String getHomePackageName(Context mContext){
        String defaultHome = "";
        Intent localIntent = new Intent("android.intent.action.MAIN"); 
        localIntent.addCategory("android.intent.category.HOME"); 
        ResolveInfo localResolveInfo = mContext.getPackageManager().resolveActivity(localIntent, 0); 
        if(localResolveInfo==null||localResolveInfo.activityInfo == null ){
            return defaultHome;
        }else{
            defaultHome = localResolveInfo.activityInfo.packageName; 
            if (defaultHome.equals("android")) {
                defaultHome = "";
            }
            return defaultHome;
        }
    }
    
    public static String getLauncherSettingsAuthority(Context context) {
        return findLauncherAuthority(context, PERMISSION_READ_SETTINGS);
    }
    
    /**
     * Scans every installed package's providers for one whose read or write permission equals
     * readPerm and whose authority contains one of the three launcher settings names. It returns
     * the first such authority, and otherwise an empty string. An empty readPerm returns at once.
     */
    public static String findLauncherAuthority(Context context,String readPerm) {
        String authority = "";
        if(TextUtils.isEmpty(readPerm)){
            return authority;
        }
        try {
            List<PackageInfo> allPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (allPackages == null) {
                return authority;
            }
            for (PackageInfo packageInfo : allPackages) {
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        String p = provider.readPermission;
                        // && binds tighter than ||, so this reads: the read permission equals
                        // readPerm, or the write permission equals readPerm.
                        if (p != null && readPerm.equals(p)
                                ||(provider.writePermission!=null&&readPerm.equals(provider.writePermission) ) ) {
                            authority = provider.authority;
                            if(!TextUtils.isEmpty(authority)&&(authority.contains(".launcher.settings")||authority.contains(".twlauncher.settings")||authority.contains(".launcher2.settings"))){
                                return authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Tries the standard launcher READ_SETTINGS permission first. If that finds nothing, it tries
     * the permission named after the default home package: for home package com.x.launcher that is
     * com.x.launcher.permission.READ_SETTINGS.
     */
    public static String getFavoritesUri(Context context) {
        String authority = getLauncherSettingsAuthority(context);
        // 如果标准的settings取不到,则取下默认launcher包名的settings
        if (authority == null || authority.trim().equals("")) {
            String home = getHomePackageName(context);
            authority = findLauncherAuthority(context, home + ".permission.READ_SETTINGS");
        }
        if(TextUtils.isEmpty(authority)){
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO){
                authority = "";
            } else if (Build.VERSION.SDK_INT < 19) {
                authority = "";
            }else{
                authority = "";
            }
        }
        // The authority is always followed by /favorites and the notify=true query.
        String proxy = "?notify=true";
        return "content://" + authority + "/favorites" + proxy;
    }
}
