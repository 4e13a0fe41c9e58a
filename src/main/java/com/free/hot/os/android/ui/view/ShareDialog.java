/*
 * show lists two channels whose positions match CHANNELS, and a tap calls share with the key at
 * that position. share creates a WeChatShare for the channel, registers it with the activity and
 * passes it the data from buildShareData. Either result callback shows a toast and then
 * unregisters the handler. Only one handler is kept, so starting a new share first unregisters the
 * previous one.
 */
package com.free.hot.os.android.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.base.R;
import com.free.hot.os.android.net.account.ApiUrls;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.zalratec.app.share.ShareData;
import com.zalratec.app.share.ShareListener;
import com.zalratec.app.share.WeChatShare;

/**
 * The reader's share choice: the open book's title and its page link go to WeChat (a friend or
 * the timeline) through the WeChat SDK; the SDK's result broadcast is shown as a toast.
 */
public class ShareDialog {

    /**
     * The order must match the items built in show, because the tapped position indexes this
     * array.
     */
    private static final String[] CHANNELS = {"wx_session", "wx_timeline"};

    private final Activity activity;
    private String bookId;
    private String bookName;
    private WeChatShare handler;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void show() {
        String[] items = {activity.getString(R.string.misc_share_wx_session),
                activity.getString(R.string.misc_share_wx_timeline)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.base_share_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(CHANNELS[which]);
                    }
                })
                .show();
    }

    /** The book's page on the mobile site, or null without a book id. */
    public String getBookLink() {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        // The id appears twice, in the path and as the id parameter: for id 123 the link ends in
        // BookDetail/Index/123.chtml?id=123.
        return ApiUrls.mobileWebUrl + "BookDetail/Index/" + bookId + ".chtml?id=" + bookId;
    }

    /** What is sent: a web page with the book's title, a line about it and its link. */
    public ShareData buildShareData() {
        // A null name becomes empty, so neither the title nor the formatted description carries
        // the text null.
        String title = bookName == null ? "" : bookName;
        return new ShareData(ShareData.TYPE_WEBPAGE)
                .setTitle(title)
                .setDescription(activity.getString(R.string.base_share_text, title))
                .setMediaUrl(getBookLink());
    }

    private void share(String channel) {
        // An earlier handler is unregistered so it does not stay registered when the user shares
        // again before it reports.
        if (handler != null) {
            handler.unregister();
        }
        handler = new WeChatShare(channel);
        handler.register(activity);
        handler.share(buildShareData(), new ShareListener() {
            @Override
            public void onSuccess(String channel) {
                ToastUtil2.show(activity, R.string.misc_share_success);
                release();
            }

            @Override
            public void onFailure(String channel, String message) {
                ToastUtil2.show(activity, R.string.misc_share_failed);
                release();
            }
        });
    }

    /**
     * Both result paths end here, so a handler is dropped after its one result.
     */
    private void release() {
        if (handler != null) {
            handler.unregister();
            handler = null;
        }
    }
}
