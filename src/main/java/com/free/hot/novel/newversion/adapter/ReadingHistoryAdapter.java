/*
 * Lists reading history entries from a caller-supplied list of BookItem, showing the book name,
 * the formatted last-read time and the chapter name. A tap opens the book through BookOpener using
 * the stored context, which must therefore be an Activity. A long press reports the book id to an
 * optional listener.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.hot.novel.newversion.adapter.holder.ReadingHistoryViewHolder;
import com.free.hot.novel.newversion.image.BookOpener;
import com.free.hot.os.android.util.TimeUtil;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;
import com.zh.base.thread.listener.ClickListener;

import java.util.List;

public class ReadingHistoryAdapter extends RecyclerView.Adapter<ReadingHistoryViewHolder> {
	private Context context;
	private List<BookItem> items;
	private OnItemLongClickListener listener;

	public ReadingHistoryAdapter (Context context,List<BookItem> items){
		this.context = context;
		// The list is held by reference, so later changes to it appear only after the caller
		// notifies the adapter.
		this.items = items;
	}

	@Override
	public ReadingHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.
						nv_item_list_reading_history,
				parent,
				false);
		return new ReadingHistoryViewHolder(rootView);
	}

	@Override
	public void onBindViewHolder(ReadingHistoryViewHolder holder, int position) {
		final BookItem book = items.get(position);
		holder.bookName.setText(book.getName());
		holder.readTime.setText(TimeUtil.format(book.getReadTimeMillis()));
		// getChapterName must not return null; an empty name is replaced by a fixed placeholder
		// label.
		holder.chapterName.setText(book.getChapterName().equals("") ? "未观看" : book.getChapterName());
		holder.itemLayout.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				BookOpener.openBookFromItem((Activity) context, book, "4");
			}
		});
		holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(listener != null) {
					listener.onItemLongClick(book.getBookId());
				}
				// Returning true consumes the long press, so the item's click listener does not
				// also fire after it, whether or not a listener is set.
				return true;
			}
		});
	}

	public void setListener(OnItemLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface OnItemLongClickListener{
		void onItemLongClick(long bookId);
	}
}
