package com.free.hot.os.android.ui.activity;

import com.zalratec.app.download.ui.DownloadManageActivity;

/**
 * The download manager as the store screens open it ("下载管理" in their menus): the chapter
 * download tasks with their progress.
 */
public class DownloadActivity extends DownloadManageActivity {
}
