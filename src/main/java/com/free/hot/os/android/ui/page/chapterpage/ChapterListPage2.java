/*
 * Handles taps on the volume list of a chapter page: it maps the tapped row to an entry of
 * volumeSet, builds chosenChapter from it, and reports the choice through chapterListener. A
 * volume already cached for this user is reported at once. Otherwise, if the network is up and the
 * book record covers the volume, a waiting dialog is shown and an order is sent. The order's
 * callback closes the dialog and then reports the choice. The loadingDialog field is shared
 * between the click and that callback.
 */
package com.free.hot.os.android.ui.page.chapterpage;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.TextDocument;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.net.download.JsBridge;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.LoadingDialog;

public class ChapterListPage2 extends NewChapterPage implements AdapterView.OnItemClickListener {
	private LoadingDialog loadingDialog;

	public ChapterListPage2(Context context) {
		super(context);
		adapterPosition = 2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Taps are ignored while JsBridge reports busy, so no second selection or order starts
		// during one in progress.
		if (!JsBridge.isBusy()) {
			int realPosition = position;
			// With a header row, list positions are one ahead of volumeSet indexes. For example,
			// tapping position 3 reads volume 2. Position 0 is left as 0.
			if (((ListView) chapterListView.getRefreshableView())
					.getHeaderViewsCount() > 0) {
				if (position > 0)
					realPosition = position - 1;
			}

			NBSBookVolume item = volumeSet.get(realPosition);

			TextDocument doc = (TextDocument) KJApplicationInfo.doc;
			// Nothing happens without an open document, since the cache lookup and book id both
			// come from its collect item.
			if (doc != null) {
				BookCollectItem collectItem = ((DocumentHandle) doc
						.getBookInfo()).getCollectItem();
				boolean isCached = CacheFiles.isCached(context, userId,
						collectItem.sourceId, collectItem.bookId,
						item.index);
				// This is set before either path runs the callback, so it is already in place when
				// onChapterSelected fires.
				chosenChapter = new ChapterItem(item.name,
						Integer.toString(item.index), (short) 0, true);

				ResultCallback customeCallback = new ResultCallback() {
					// This runs synchronously on the cached path, where no dialog exists. On the
					// order path it runs after the order finishes. The null and isShowing checks
					// cover both cases and the case where the user has already cancelled the
					// dialog.
					@Override
					public void onFinished(Object result) {
						if (loadingDialog != null) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							loadingDialog = null;
						}
						chapterListener.onChapterSelected();
					}
				};

				if (isCached) {
					customeCallback.onFinished(null);
				} else {
					if (NetworkChecker.isNetworkAvailable(context)) {
						BookRecord record = BookDataManager.getInstance()
								.getBookRecord(userId,
										Long.parseLong(collectItem.bookId));
						// Only volumes the record knows about can be ordered
						if ((record != null)
								&& (item.index < Integer.parseInt(record.vct))) {
							CharSequence message = context
									.getText(R.string.please_wait);
							this.loadingDialog = LoadingDialog.show(context, null, 
									message);
							// Clearing the dim and blur flags leaves the chapter list behind the
							// dialog fully visible.
							this.loadingDialog.getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_DIM_BEHIND
											| WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
							// A cancelled dialog does not stop the order; its callback still
							// reports the chapter when it arrives.
							this.loadingDialog.setCancelable(true);
							NBSBookInfo info = record.toBookInfo();
							new BookActionHelper(context).sendOrder(
									info, 1, item.index,
									true, customeCallback);
						}
					} else {
						KJApplicationInfo.youNeedToOpenNet(context);
					}
				}
			}
		}
	}
}
