/*
 * setSupportEntireDownload must be called before setBook, because setBook reads the flag once to
 * choose between a whole-book download button and a read button. Later flag changes do not alter
 * buttons already set. Both actions go through a BookActionHelper built from the dialog's context.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.net.download.BookActionHelper;

/**
 * Asks what to do with a book shown from the store: download the whole book (when the book allows
 * it) or read on from the saved volume.
 */
public class DownloadDialog extends AlertDialog {
	private final BookActionHelper helper;
	private boolean supportEntireDownload = false;

	public DownloadDialog(Context context) {
		super(context);
		helper = new BookActionHelper(context);
	}

	public void setSupportEntireDownload(boolean support) {
		this.supportEntireDownload = support;
	}

	/** The book, and the volume index reading stopped at (0 when it was never read). */
	public void setBook(final NBSBookInfo book, final int volumeIndex) {
		if (book == null)
			return;
		setTitle(book.name);
		if (supportEntireDownload) {
			setMessage("下载全本《" + book.name + "》，离线也能阅读");
			setButton(BUTTON_POSITIVE, "全本下载", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					helper.downloadWholeBook(book);
				}
			});
		} else {
			// volumeIndex is zero-based but shown one-based: index 4 reads as chapter 5, while 0
			// or a negative index gives the start-from-chapter-1 text.
			setMessage(volumeIndex > 0 ? "从第" + (volumeIndex + 1) + "章继续阅读" : "从第1章开始阅读");
			setButton(BUTTON_POSITIVE, "阅读", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The saved index is written into the first volume entry before openBook; with
					// no volumes nothing is written.
					if (book.vols != null && book.vols.size() > 0)
						book.vols.get(0).index = volumeIndex;
					helper.openBook(book);
				}
			});
		}
		setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
}
