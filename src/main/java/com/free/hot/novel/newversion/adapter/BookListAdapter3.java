/*
 * Shows a book list in which each BookItem becomes one of three rows, chosen by its isFooter and
 * isOverPageTop flags: a book card, an over-page header layout, or a trailing load-more footer.
 * The public footerState field is set through showLoading, showError and showComplete. At bind
 * time it decides the footer text, and it decides whether a footer tap triggers the retry
 * callback. Book taps go to BookCityOnClickDispatcher with the hosting activity, and the header
 * row loads its own content from sourceId.
 */
package com.free.hot.novel.newversion.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.adapter.recycleradapter.OnItemClickListener;
import com.free.hot.novel.newversion.ui.BookView;
import com.free.hot.novel.newversion.ui.ReaderOverPageTopLayout;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.thread.MainHandler;

public class BookListAdapter3 extends
		BaseRecyclerAdapter<BookItem, RecyclerView.ViewHolder> {

	// footer state: 110 loading, 120 error, 130 complete
	public int footerState = 110;

	/**
	 * Passed unchanged to the header layout's loadData on every bind of that row.
	 */
	private long sourceId = 0;
	/**
	 * Used to build the header layout and to dispatch book clicks; book and footer rows inflate
	 * from the application context instead.
	 */
	private Activity activity;

	public BookListAdapter3(final Activity activity, long sourceId,
			final Runnable onRetry) {
		this.activity = activity;
		this.sourceId = sourceId;
		this.setOnItemClickListener(new OnItemClickListener<RecyclerView.ViewHolder>() {
			@Override
			public void onItemClick(View view, int position,
					RecyclerView.ViewHolder holder) {
				BookItem item = getItem(position);
				if (item.isFooter) {
					// Only the error state (120) reacts. In that state onRetry is posted to the
					// main thread handler rather than run inline, and a null onRetry makes the tap
					// a no-op; loading and complete taps are ignored.
					switch (footerState) {
					case 120:
						if (onRetry != null) {
							MainHandler.getInstance().post(onRetry);
						}
						break;
					case 110:
						break;
					case 130:
						break;
					default:
						break;
					}
				} else if (!item.isOverPageTop) {
					// Header rows fall through with no action, so only book rows open anything.
					BookCityOnClickDispatcher.dispatch(activity, item);
				}
			}
		});
	}

	// view types: 0 book, 1 footer, 2 over-page layout
	@Override
	public int getItemViewType(int position) {
		// isFooter is tested first, so an item flagged as both footer and header renders as the
		// footer.
		return getItem(position).isFooter ? 1
				: (getItem(position).isOverPageTop ? 2
						: 0);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int viewType) {
		RecyclerView.ViewHolder holder;
		// Any view type other than 0 and 2 falls to the footer branch. Views are inflated with
		// attachToRoot false because RecyclerView attaches them itself, while the parent still
		// supplies layout params.
		if (viewType == 0) {
			View rootView = LayoutInflater.from(AppContext.getContext()).inflate(
					R.layout.nv_item_book_list, arg0, false);
			holder = new BookViewHolder(rootView);
		} else if (viewType == 2) {
			// The header row is built in code around the activity rather than inflated, and its
			// holder casts the view back to reach it.
			ReaderOverPageTopLayout layout = new ReaderOverPageTopLayout(
					activity);
			holder = new OverPageViewHolder(layout);
		} else {
			View rooView = LayoutInflater.from(AppContext.getContext()).inflate(
					R.layout.nv_item_book_list_footer, arg0, false);
			holder = new FooterViewHolder(rooView);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		BookItem item = getItem(position);
		// Footer text follows footerState at bind time; an unknown state leaves whatever text the
		// recycled view already held.
		if (getItem(position).isFooter) {
			switch (footerState) {
			case 110:
				((FooterViewHolder) holder).footerText.setText(AppContext
						.getContext().getResources()
						.getString(com.base.R.string.footer_loading));
				break;
			case 120:
				((FooterViewHolder) holder).footerText.setText(AppContext
						.getContext().getResources().getString(com.base.R.string.footer_error));
				break;
			case 130:
				((FooterViewHolder) holder).footerText.setText(AppContext
						.getContext().getResources()
						.getString(com.base.R.string.footer_complete));
				break;
			default:
				break;
			}
		} else if (getItem(position).isOverPageTop) {
			((OverPageViewHolder) holder).overPageLayout.loadData(sourceId);
		} else {
			((BookViewHolder) holder).cover.load(item.iconUrl);
			((BookViewHolder) holder).name.setText(item.name);
			// The divider and category label are shown or hidden based on description, not
			// category, so an item with an empty description hides both even when category is set.
			if (TextUtils.isEmpty(item.description)) {
				((BookViewHolder) holder).divider.setVisibility(View.GONE);
				((BookViewHolder) holder).category.setVisibility(View.GONE);
			} else {
				((BookViewHolder) holder).divider.setVisibility(View.VISIBLE);
				((BookViewHolder) holder).category.setVisibility(View.VISIBLE);
				((BookViewHolder) holder).category.setText(item.category);
			}
			((BookViewHolder) holder).author.setText(item.author);
			((BookViewHolder) holder).description
					.setText(Html.fromHtml(item.description));
		}
	}

	class BookViewHolder extends RecyclerView.ViewHolder {
		BookView cover;
		TextView name, author, description, category;
		View divider;

		public BookViewHolder(View rootView) {
			super(rootView);
			cover = (BookView) rootView.findViewById(R.id.nv_item_bl_img);
			name = (TextView) rootView.findViewById(R.id.nv_item_bl_name);
			author = (TextView) rootView.findViewById(R.id.nv_item_bl_author);
			category = (TextView) rootView
					.findViewById(R.id.nv_item_bl_category);
			divider = rootView
					.findViewById(R.id.nv_item_bl_category_divider);
			description = (TextView) rootView
					.findViewById(R.id.nv_item_bl_des);
		}
	}

	class FooterViewHolder extends RecyclerView.ViewHolder {
		TextView footerText;

		public FooterViewHolder(View rooView) {
			super(rooView);
			footerText = (TextView) rooView
					.findViewById(R.id.nv_item_bl_footer_tv);

		}
	}

	class OverPageViewHolder extends RecyclerView.ViewHolder {
		ReaderOverPageTopLayout overPageLayout;

		public OverPageViewHolder(View rooView) {
			super(rooView);
			overPageLayout = (ReaderOverPageTopLayout) rooView;

		}
	}

	public void showLoading() {
		footerState = 110;
		// The footer is assumed to be the last item, so only that row is rebound to pick up the
		// new state. On an empty list there is no row to rebind and only the field changes.
		if (getItemCount() >= 1) {
			notifyItemChanged(getItemCount() - 1);
		}

	}

	public void showError() {
		footerState = 120;
		if (getItemCount() >= 1) {
			notifyItemChanged(getItemCount() - 1);
		}

	}

	public void showComplete() {
		footerState = 130;
		if (getItemCount() >= 1) {
			notifyItemChanged(getItemCount() - 1);
		}

	}
}
