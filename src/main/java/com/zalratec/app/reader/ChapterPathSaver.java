/*
 * Unzips a chapter archive with a password and, if that succeeds, builds and prepares the local
 * path for the given book and chapter. A null return means the unzip returned null.
 */
package com.zalratec.app.reader;

import com.zh.base.readermodule.ReaderPathManager;
import com.zh.base.readermodule.chapter.ChapterFileHelper;
import com.zh.base.thread.ZipUtils;

public class ChapterPathSaver {

    public static String saveChapter(String zipPath, long bookId, String chapterOid, String password) {
        String resultPath = null;

        //error
        if (ZipUtils.unzip(zipPath, password) == null) {
            resultPath = null;
        } //success
        else {
            resultPath = ReaderPathManager.getInstance().buildPath(bookId, chapterOid);
            ChapterFileHelper.prepare(resultPath);
        }

        return resultPath;
    }

}
