/*
 * An AlertDialog with one confirm button that only dismisses; setBookInfo fills the title and
 * message from an NBSBookInfo and can be called again to replace them.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.free.hot.os.android.model.nbs.NBSBookInfo;

/**
 * Shows what a web page tells of an online book: its name as the title, and its volume, chapter
 * count and whether it can be downloaded whole.
 */
public class BookInfoDialog2 extends AlertDialog {

    public BookInfoDialog2(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void setBookInfo(NBSBookInfo book) {
        setTitle(book.name);
        StringBuilder text = new StringBuilder();
        // Only the first volume's name is shown; a null or empty volume list, or a null name,
        // leaves this line out instead of throwing.
        if (book.vols != null && book.vols.size() > 0 && book.vols.get(0).name != null) {
            text.append("当前章节：").append(book.vols.get(0).name).append('\n');
        }
        // A count of zero or less drops the count line, so the message can hold only the download
        // line.
        if (book.volumeCount > 0) {
            text.append("共").append(book.volumeCount).append("章\n");
        }
        text.append(book.supportEntireDownload ? "支持整本下载" : "不支持整本下载");
        setMessage(text);
    }
}
