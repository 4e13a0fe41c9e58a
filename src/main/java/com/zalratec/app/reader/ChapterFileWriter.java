/*
 * Writes short fixed chapter texts to a file path, first creating any missing parent directories
 * and the file itself, then overwriting its contents. Both public methods go through
 * createChapterFile, which hands the text to writeContent.
 */
package com.zalratec.app.reader;

import com.zh.base.thread.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ChapterFileWriter {

    /**
     * Writes whitespace-only text separated by blank lines, so the chapter file exists but shows
     * no words.
     */
    public static void writeBlankChapter(String path) {
        createChapterFile(path, "  \r\n\r\n  \r\n\r\n  \r\n\r\n  ");
    }

    public static void writeEditingPlaceholder(String savePath) {
        String ePName = "小编正在编辑中";
        createChapterFile(savePath, ePName);
    }

    private static void createChapterFile(String path, String text) {
        Logger.logRawInfo("testECU", "createChapterFile=savePath=" + path);
        File file = new File(path);
        // The parent directories must exist before the file can be created or opened for writing.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        writeContent(file, text);
    }

    private static void writeContent(File file, String text) {
        BufferedWriter out = null;
        try {
            // Passing false opens the file in overwrite mode, so earlier content at this path is
            // replaced rather than appended to. Three platform line separators then follow the
            // text.
            out = new BufferedWriter(new FileWriter(file, false));
            out.write(text);
            out.newLine();// 注意\\n不一定在各种计算机上都能产生换行的效果
            out.newLine();
            out.newLine();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
