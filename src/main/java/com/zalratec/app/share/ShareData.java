/*
 * Carries one share request from the caller to a ShareHandler. The type is fixed at construction.
 * The texts, media address and thumbnail are set through setters that return the same object, so a
 * request can be built in one chained expression. Nothing is validated: any int is accepted as the
 * type, and every field may stay null.
 */
package com.zalratec.app.share;

import android.graphics.Bitmap;

/**
 * What is shared. Types: 0 text, 1 image, 2 video, 3 music, 4 webpage. The media URL is the
 * image, video, music or page address; the thumbnail comes from the bitmap or, failing that, the
 * thumb URL.
 */
public class ShareData {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_MUSIC = 3;
    public static final int TYPE_WEBPAGE = 4;

    /**
     * Set only by the constructor and has no setter, so changing the kind of share means making a
     * new object.
     */
    private int type;
    private String title;
    private String description;
    private String mediaUrl;
    private String thumbUrl;
    private Bitmap thumbBitmap;

    public ShareData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ShareData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ShareData setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public ShareData setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        return this;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public ShareData setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public ShareData setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
        return this;
    }
}
