/*
 * Checks whether companion packages are installed at a minimum version code, offers a download
 * when they are not, and opens documents in an external viewer through a custom-scheme intent.
 * Version checks go through AndroidUtils.isAppVersionAtLeast. The prompt methods share
 * showPluginInstallDialog, which returns true only when it had to show a dialog. openDocument ties
 * these together for PDFs: it tries the prompt first and falls through to openPdfWithViewer and
 * openBookViewer only when the plugin is already present.
 */
package com.free.hot.os.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.R;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.reader.loader.DownloadManager2;
import com.free.hot.os.android.net.download.DownloadTask;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.MessageDialog;

public class PluginUtil {
    /**
     * The comic and PDF checks use this one package and differ only in minimum version code (1000
     * against 1200), so an install at 1100 passes the comic check but fails the PDF one.
     */
    public static final String PLUGIN_PACKAGE_NAME = "com.kingreader.comic";
    public static final String MOXIANG_PACKAGE_NAME = "com.readermate";

    public static boolean isComicPluginInstalled(Context context) {
        return AndroidUtils.isAppVersionAtLeast(context, PLUGIN_PACKAGE_NAME, 1000);
    }

    public static boolean isPdfPluginInstalled(Context context) {
        return AndroidUtils.isAppVersionAtLeast(context, PLUGIN_PACKAGE_NAME, 1200);
    }

    public static boolean isMoxiangPluginInstalled(Context context) {
        return AndroidUtils.isAppVersionAtLeast(context, MOXIANG_PACKAGE_NAME, 5900);
    }

    public static boolean isDefaultPluginInstalled(Context context) {
        // Unlike its neighbours, this delegates to AndroidUtils.isVoiceRecognitionAvailable rather
        // than checking a package version.
        return AndroidUtils.isVoiceRecognitionAvailable(context);
    }

    public static boolean isAlipayPluginInstalled(Context context) {
        // Uses the same version-threshold check with minimum code 8; the next method uses 9.
        return AndroidUtils.isAppVersionAtLeast(context, "com.alipay.android.app", 8);
    }

    public static boolean isTenpayPluginInstalled(Context context) {
        return AndroidUtils.isAppVersionAtLeast(context, "com.tenpay.android.service", 9);
    }

    public static boolean promptComicPluginInstall(final Context context) {
        // A null url makes the dialog build the download address from its fixed update path plus
        // the file name.
        return showPluginInstallDialog(context, PLUGIN_PACKAGE_NAME, null, "KingComic.apk", "爱看热门小说漫画插件", R.drawable.notify_comic, 1000);
    }

    public static boolean promptPdfPluginInstall(final Context context) {
        return showPluginInstallDialog(context, PLUGIN_PACKAGE_NAME, null, "KingComic.apk", "爱看热门小说PDF插件", R.drawable.notify_pdf, 1200);
    }

    public static boolean promptMoxiangPluginInstall(final Context context) {
        return showPluginInstallDialog(context, MOXIANG_PACKAGE_NAME, null, "MX.apk", "第三方搜书引擎", R.drawable.notify_moxiang, 5900);
    }

    public static boolean tryOpenPdfPlugin(final Context context) {
        // The result is whatever AndroidUtils.startVoiceInputWithDownload reports. The context
        // must be an Activity, or the cast throws ClassCastException.
        if(AndroidUtils.startVoiceInputWithDownload((Activity) context, 0, true)) {
            return true;
        }

        return false;
    }

    /**
     * Shows a dialog only when the package is below verCode. The dialog holds a tappable image,
     * and a tap queues a download of fileName into the downloads directory under the given title.
     * The return value tells callers whether a prompt appeared, so they can choose between
     * prompting and opening.
     */
    private static boolean showPluginInstallDialog(final Context context, String packageName, final String url, final String fileName, final String title, int drawableId, int verCode) {
        boolean shown = false;

        if (!AndroidUtils.isAppVersionAtLeast(context, packageName, verCode)) {
            shown = true;
            final MessageDialog dialog = new MessageDialog(context);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(drawableId);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isconnect = NetworkChecker.isNetworkAvailable(context);
                    // With no network the dialog stays open, so the user can tap again after
                    // connecting.
                    if (!isconnect) {
                        KJApplicationInfo.youNeedToOpenNet(context);
                    } else {
                        String path = BookDataManager.getDownloadsDir() + "/" + fileName;
                        DownloadTask task = new DownloadTask(url == null ? ("https://www.kingreader.com/update/dl3/" + fileName) : url,
                                path, title);
                        DownloadManager2 downloadManager2 = DownloadManager2.getInstance();
                        // addTask returning false means the task is already queued. No new
                        // download starts, but the dialog still closes below.
                        if (downloadManager2.addTask(task)) {
                            downloadManager2.startDownload();
                            Toast.makeText(context, context.getString(R.string.plug_in_download), 1000).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.search_page_download_task_exist), 1).show();
                        }
                        dialog.cancel();
                    }
                }
            });
            dialog.setBodyBackground((Integer) null);
            dialog.setCustomView(imageView);
            // Touching outside the dialog dismisses it without downloading anything.
            dialog.setCanceledOnTouchOutside(true);
            dialog.clearDimFlags();
            dialog.show();
        }
        return shown;
    }

    public static boolean hasExtraPlugin(Context context) {
        return false;
    }

    public static boolean isPdfFile(String file) {
        boolean ret = false;
        if (!StringUtils.isEmpty(file)) {
            ArchivePath archivePath = ArchivePath.parse(file);
            // Only the path part produced by ArchivePath.parse is examined. Null, empty or
            // extensionless input gives false.
            String ext = FileEntry.getExtension(archivePath.path);
            if (!StringUtils.isEmpty(ext)) {
                ret = ext.equalsIgnoreCase("PDF");
            }
        }
        return ret;
    }

    /**
     * @param reqCode activity请求代码号
     */
    public static int openDocument(Activity activity, String docPath, int reqCode) {
        // Return codes: 0 means not a PDF or a failure, 1 means the install prompt was shown, and
        // 2 means the viewer launch was attempted.
        int ret = 0;
        if (!StringUtils.isEmpty(docPath)) {
            try {
                ArchivePath archivePath = ArchivePath.parse(docPath);
                String ext = FileEntry.getExtension(archivePath.path); 
                if (!StringUtils.isEmpty(ext)) {
                    if (ext.equalsIgnoreCase("PDF")) {
                        String path = (archivePath.path.startsWith("file:/")) ? archivePath.path.substring(7): archivePath.path;
                        // Prompting comes first, so the viewer opens only when no install dialog
                        // was needed.
                        if (PluginUtil.promptPdfPluginInstall(activity)) {
                            ret = 1;
                        } else {
                            PluginUtil.openPdfWithViewer(activity, path, reqCode);
                            ret = 2;
                        }
                    }
                }
            } catch (Exception e) {
                // A throw while parsing or prompting is logged, and the method returns 0.
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static void openPdfWithViewer(Activity activity, String docPath, int reqCode) {
        openBookViewer(activity, "PDF", docPath, null, reqCode);
    }

    public static void openBookViewer(Activity activity, String bookType, String bookPath, String name, int reqCode) {
        // Only these six types launch anything; any other type does nothing and reports nothing.
        if (bookType.equalsIgnoreCase("PDF")
                || bookType.equalsIgnoreCase("CBZ")
                || bookType.equalsIgnoreCase("CBR")
                || bookType.equalsIgnoreCase("ZIP")
                || bookType.equalsIgnoreCase("RAR")
                || bookType.equalsIgnoreCase("DIR")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The path goes into the id parameter, with p added for a name when one is given.
                // For example, "/sdcard/a b.cbz" with no name becomes id=%2Fsdcard%2Fa%20b.cbz.
                String uri = StringUtils.isEmpty(name) ?
                        ("krc://" + "comic:2020" + "/view?id=" + Uri.encode(bookPath)) :
                        ("krc://" + "comic:2020" + "/view?id=" + Uri.encode(bookPath) + "&p=" + Uri.encode(name));
                if (bookType.equalsIgnoreCase("DIR")) {
                    // For DIR the path and name are joined into a single id, replacing the uri
                    // built above.
                    uri = "krc://" + "comic:2020" + "/view?id=" + Uri.encode(FileEntry.join(bookPath, name));
                }
                intent.setData(Uri.parse(uri));
                // Launch failures, such as no activity handling the krc scheme, are caught and
                // swallowed.
                activity.startActivityForResult(intent, reqCode);
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
    }

}
