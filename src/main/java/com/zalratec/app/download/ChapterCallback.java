/*
 * Callbacks a caller gets for a single-chapter download: chapter start, error and completion.
 */
package com.zalratec.app.download;

public interface ChapterCallback {

    // 章节开始下载
    void onProgress();

    // 下载错误
    void onError();

    // 下载完成
    void onComplete();
}
