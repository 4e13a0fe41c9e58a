/*
 * Sends share content to WeChat through its open SDK and reports the result to a ShareListener.
 * register creates the API object and a broadcast receiver and must run before share; unregister
 * cancels any running task and removes the receiver. Each share starts a ShareTask, which builds
 * the request in the background, where images may be downloaded or decoded, and sends it on the
 * main thread. Success or failure is reported when a broadcast with the share action reaches
 * ShareResultReceiver. The channel string picks the WeChat scene.
 */
package com.zalratec.app.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.os.android.net.util.BitmapUtils;
import com.zalratec.app.share.ShareData;
import com.zalratec.app.share.ShareHandler;
import com.zalratec.app.share.ShareListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zh.base.thread.TextUtil;

import java.io.ByteArrayOutputStream;

import okhttp3.Response;

public class WeChatShare implements ShareHandler {

    /**
     * Set by each share call and read by both the task and the receiver, so a newer share takes
     * over the reporting of an older one.
     */
    private ShareListener listener;

    private String channel;
    private IWXAPI wxApi;

    /**
     * Only the latest task is kept. cancelTask cancels it before a new one starts and on
     * unregister.
     */
    private ShareTask shareTask;

    private ShareResultReceiver receiver;
    private Activity activity;

    public WeChatShare(String channel) {
        this.channel = channel;
    }

    @Override
    public void register(Activity activity) {

        this.activity = activity;

        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");

        receiver = new ShareResultReceiver();
        // Result broadcasts use this action, and the receiver checks it again.
        activity.registerReceiver(receiver, new IntentFilter("wechat_share_action"));

    }

    @Override
    public void share(final ShareData shareContent, ShareListener listener) {
        this.listener = listener;
        cancelTask();
        shareTask = new ShareTask(shareContent);
        shareTask.execute();
    }

    @Override
    public void unregister() {
        cancelTask();
        activity.unregisterReceiver(receiver);
    }

    @Override
    public String getChannel() {
        return channel;
    }

    private void cancelTask() {
        if (shareTask != null)
            shareTask.cancel(true);
    }

    private class ShareTask extends AsyncTask<Void, Void, SendMessageToWX.Req> {

        private ShareData shareData;

        ShareTask(ShareData shareData) {
            this.shareData = shareData;
        }

        @Override
        protected SendMessageToWX.Req doInBackground(Void... voids) {
            return prepare(voids);
        }

        @Override
        protected void onPostExecute(SendMessageToWX.Req req) {
            send(req);
        }

        protected SendMessageToWX.Req prepare(Void... voids) {
            return buildRequest(shareData);
        }

        /**
         * A null request is reported as invalid content instead of being sent. This happens when
         * an image could not be loaded or the type is not 0 to 4.
         */
        protected void send(SendMessageToWX.Req req) {
            if (req != null) {
                wxApi.sendReq(req);
            } else if (listener != null) {
                listener.onFailure(getChannel(), "content is invalid");
            }

        }

        /**
         * Runs on the main thread in place of onPostExecute when the task is cancelled before it
         * finishes.
         */
        @Override
        protected void onCancelled() {
            if (listener != null)
                listener.onFailure(getChannel(), "cancel");
        }
    }

    private class ShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                if ("wechat_share_action".equalsIgnoreCase(intent.getAction())) {
                    // A missing extra counts as failure. Failures are reported with no message.
                    boolean success = intent.getBooleanExtra("wechat_share_result", false);
                    if (success) {
                        listener.onSuccess(getChannel());
                    } else {
                        listener.onFailure(getChannel(), null);
                    }
                }
            }

        }
    }

    /**
     * Maps the share type to a WeChat message: 0 text, 1 image, 2 video, 3 music, 4 webpage. Any
     * other type returns null. Each request gets the current time in milliseconds as its
     * transaction id and a scene taken from the channel. Types 2 and 4 return early with their own
     * message, while types 1 and 3 share the common tail below.
     */
    public SendMessageToWX.Req buildRequest(ShareData shareData) {
        SendMessageToWX.Req req = null;
        if (0 == shareData.getType()) {
            String content = shareData.getDescription();
            WXTextObject textObject = new WXTextObject();
            textObject.text = content;
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = textObject;
            message.description = content;
            req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            req.scene = getScene();
        } else {
            Bitmap bitmap = null;
            WXMediaMessage.IMediaObject mediaObject = null;
            int type = shareData.getType();
            if (1 == type) {
                // The full image is loaded here. It becomes the shared image, and it is also the
                // thumbnail source unless the data carries its own thumb.
                bitmap = loadBitmap(shareData);

                if (bitmap != null) {
                    mediaObject = new WXImageObject(bitmap);
                }

            } else if (3 == type) {
                WXMusicObject musicObject = new WXMusicObject();
                musicObject.musicUrl = shareData.getMediaUrl();
                mediaObject = musicObject;

            } else if (2 == type) {
                WXVideoObject videoObject = new WXVideoObject();
                videoObject.videoUrl = shareData.getMediaUrl();

                WXMediaMessage message = new WXMediaMessage(videoObject);
                message.title = shareData.getTitle();
                message.description = shareData.getDescription();

                // resolveThumb returns null when no thumb bitmap or URL is given, and the
                // message then has no thumbData.
                bitmap = resolveThumb(shareData, null);
                if (bitmap != null) {
                    // The thumbnail is already 150x150, so scaling returns the same bitmap, which
                    // is then kept.
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    if (thumbBitmap != bitmap)
                        bitmap.recycle();
                    message.thumbData = BitmapUtils.bitmapToBytes(thumbBitmap, true);
                }
                req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                req.scene = getScene();
                return req;

            } else if (4 == type) {
                WXWebpageObject webObject = new WXWebpageObject();
                webObject.webpageUrl = shareData.getMediaUrl();
                WXMediaMessage message = new WXMediaMessage(webObject);
                message.title = shareData.getTitle();
                message.description = shareData.getDescription();
                bitmap = resolveThumb(shareData, null);
                try {
                    message.thumbData = compressThumb(bitmap, true);
                } catch (Exception e) {
                    Log.e("TAG", e.getLocalizedMessage());
                }
                req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                req.scene = getScene();
                return req;
            }


            if (mediaObject != null) {
                WXMediaMessage message = new WXMediaMessage();
                message.mediaObject = mediaObject;

                message.description = shareData.getDescription();

                // The data's own thumb bitmap or URL wins, and otherwise the thumbnail is scaled
                // from the full image loaded above. For music there is no full image, so only a
                // thumb bitmap or URL gives a thumbnail.
                Bitmap thumbBitmap = resolveThumb(shareData, bitmap);

                try {
                    // compressThumb recycles the scaled thumbnail after copying it.
                    message.thumbData = compressThumb(thumbBitmap, true);
                } catch (Exception e) {
                    Log.e("TAG", e.getLocalizedMessage());
                }
                // The full image is recycled only after the thumbnail has been scaled from it.
                if (bitmap != null)
                    bitmap.recycle();

                req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                req.scene = getScene();
            }

        }
        return req;
    }

    public Bitmap loadBitmap(ShareData shareData) {
        Bitmap bitmap = null;
        if (shareData.getType() == 1) {
            String url = shareData.getMediaUrl();
            if (!TextUtil.isEmptyOrNull(url)) {
                if (url.startsWith("file://")) {
                    bitmap = BitmapFactory.decodeFile(url.substring("file://".length()));
                } else {
                    bitmap = fetchBitmap(url);
                }
            }
        }
        return bitmap;
    }

    /**
     * Uses the data's thumb bitmap first, then a downloaded thumb URL, then the bitmap passed in.
     * The result is scaled to 150x150 whatever its aspect ratio. Only a downloaded bitmap is
     * recycled here, and only when scaling made a new one; bitmaps from the caller are left alone.
     * Returns null when there is no source.
     */
    private Bitmap resolveThumb(ShareData shareData, Bitmap bitmap) {
        //from thumbBitmap
        boolean needRecycle = false;
        if (shareData.getThumbBitmap() != null) {
            bitmap = shareData.getThumbBitmap();
        } else if (!TextUtils.isEmpty(shareData.getThumbUrl())) {
            //from url
            bitmap = fetchBitmap(shareData.getThumbUrl());
            needRecycle = true;
        }
        Bitmap thumbBitmap = null;
        if (bitmap != null) {
            thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            if (needRecycle && thumbBitmap != bitmap)
                bitmap.recycle();
        }
        return thumbBitmap;
    }

    /**
     * Downloads through ApiClient and decodes the body. A non-success status, an exception or
     * undecodable bytes all give null.
     */
    private Bitmap fetchBitmap(String thumbUrl) {
        try {
            Response response = ApiClient.get(thumbUrl);
            if (response.isSuccessful()) {
                byte[] content = response.body().bytes();
                return BitmapFactory.decodeByteArray(content, 0, content.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The square's side is the shorter dimension, so a 300x200 source gives a 200x200 crop of its
     * left part. It is drawn into an RGB_565 bitmap, which has no alpha channel, and encoded as
     * JPEG at quality 100. The source must not be null, and it is recycled when recycleSrc is
     * true.
     */
    public static byte[] compressThumb(Bitmap source, boolean recycleSrc) {
        // crop a square from the top-left corner of the source
        int width = 0, height = 0;
        if (source.getHeight() > source.getWidth()) {
            width = source.getWidth();
            height = source.getWidth();
        } else {
            width = source.getHeight();
            height = source.getHeight();
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        Rect srcRect = new Rect(0, 0, width, height);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(source, srcRect, dstRect, null);
        if (recycleSrc)
            source.recycle();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bmp.recycle();

        byte[] data = bos.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, so ignoring a failure here loses nothing.
        try {
            bos.close();
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * wx_favorite maps to favorites and wx_session to a chat. Any other channel, including null,
     * maps to the timeline.
     */
    private int getScene() {
        if (TextUtils.equals(getChannel(), "wx_favorite")) {
            return SendMessageToWX.Req.WXSceneFavorite;
        } else if (TextUtils.equals(getChannel(), "wx_session")) {
            return SendMessageToWX.Req.WXSceneSession;
        } else {
            return SendMessageToWX.Req.WXSceneTimeline;
        }
    }
}
