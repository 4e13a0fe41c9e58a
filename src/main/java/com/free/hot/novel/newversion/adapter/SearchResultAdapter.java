/*
 * Shows search results as book rows followed by a load-more footer, and highlights characters of
 * the current keyword in each title and author. Row taps, shelf-button taps and footer taps all go
 * to one optional OnItemActionListener with the bound position and view, so the adapter itself
 * only reflects state. footerState, changed through showLoading, showError and showComplete, sets
 * the footer text and visibility at bind time. Binding the first position also records an
 * analytics event saying whether the top result's name equals the keyword exactly.
 */
package com.free.hot.novel.newversion.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.novel.newversion.adapter.recycleradapter.BaseRecyclerAdapter;
import com.free.hot.novel.newversion.ui.BookView;
import com.ikan.novel.R;
import com.zh.base.AppContext;
import com.zh.base.module.BookItem;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.TextUtil;

public class SearchResultAdapter extends BaseRecyclerAdapter<BookItem, RecyclerView.ViewHolder> {
    // footer state: 110 loading, 120 error, 130 complete
    public int footerState = 110;
    private OnItemActionListener listener;
    private Context context;
    /**
     * Used both for highlighting and for the first-result analytics check. It must be set before
     * result rows bind, because highlightKeyword reads it directly.
     */
    private String keyword;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    // view types: 0 search result, 1 footer
    @Override
    public int getItemViewType(int position) {
        // Anything not flagged isFooter is a result row.
        return getItem(position).isFooter ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View viewParent = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.search_result_list_item, parent, false);
            holder = new SearchResultViewHolder(viewParent);
        } else {
            View rooView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.nv_item_book_list_footer, parent, false);
            holder = new SearchFooterViewHolder(rooView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final BookItem item = getItem(position);
        // This runs on every bind of position 0, so scrolling the first row back into view records
        // the event again. The name must equal the keyword exactly: for keyword "abc", the name
        // "abc" logs "Yesabc" and the name "abcd" logs "Noabc".
        if (position == 0 && item != null
                && !TextUtil.isEmptyOrNull(keyword) && !TextUtil.isEmptyOrNull(item.getName())) {
            if (item.getName().equals(keyword)) {
                Analytics.getInstance().trackSearchBookResult("Yes" + keyword);
            } else {
                Analytics.getInstance().trackSearchBookResult("No" + keyword);
            }
        }
        if (getItem(position).isFooter) {
            final SearchFooterViewHolder footer = (SearchFooterViewHolder) holder;
            // In the complete state (130) the footer view is hidden with GONE but is still given
            // its text; loading and error keep it visible.
            switch (footerState) {
                case 110:
                    footer.root.setVisibility(View.VISIBLE);
                    footer.footerText.setText(AppContext.getContext().getResources().getString(com.base.R.string.footer_loading));
                    break;
                case 120:
                    footer.root.setVisibility(View.VISIBLE);
                    footer.footerText.setText(AppContext.getContext().getResources().getString(com.base.R.string.footer_error));
                    break;
                case 130:
                    footer.root.setVisibility(View.GONE);
                    footer.footerText.setText(AppContext.getContext().getResources().getString(com.base.R.string.footer_complete));
                    break;
                default:
                    break;
            }

            // Listeners are set again on each bind so that a recycled holder reports the position
            // it now shows.
            footer.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFooterClick(position, footer.itemView);
                    }
                }
            });
        } else {
            final SearchResultViewHolder result = (SearchResultViewHolder) holder;
            result.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, result.itemView);
                    }
                }
            });

            result.cover.load(item.getIconUrl());
            result.name.setText(highlightKeyword(item.getName(), keyword));
            result.author.setText(highlightKeyword(item.getAuthor(), keyword));
            result.description.setText(Html.fromHtml(item.getDescription()));

            // Both branches set text, color and background, so a recycled view never keeps the
            // other shelf state's styling.
            if (item.isInBookShelf()) {
                result.shelfStatus.setText(R.string.onshelf_status);
                result.shelfStatus.setTextColor(AppContext.getContext().getResources().getColor(com.base.R.color.home_book_city_99));
                result.shelfStatus.setBackgroundResource(R.drawable.btn_already_onshelf);
            } else {
                result.shelfStatus.setText(R.string.add_to_shelf);
                result.shelfStatus.setTextColor(AppContext.getContext().getResources().getColor(R.color.main_theme));
                result.shelfStatus.setBackgroundResource(R.drawable.btn_add_to_shelf);
            }

            result.shelfStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShelfButtonClick(position, result.shelfStatus);
                    }
                }
            });
        }
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        TextView name, author, description;
        BookView cover;
        TextView shelfStatus;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.bcm_abstract_item_name);
            description = (TextView) itemView.findViewById(R.id.bcm_abstract_item_des);
            cover = (BookView) itemView.findViewById(R.id.bcm_abstract_item_img);
            author = (TextView) itemView.findViewById(R.id.bcm_abstract_item_author);
            shelfStatus = (TextView) itemView.findViewById(R.id.on_shelf_status);
        }
    }


    /**
     * The footer is assumed to be the last item, so only that row is rebound to show the new
     * footerState. Nothing is notified on an empty list.
     */
    public void showLoading() {
        footerState = 110;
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

    class SearchFooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        View root;

        public SearchFooterViewHolder(View rooView) {
            super(rooView);
            this.root = rooView;
            footerText = (TextView) rooView.findViewById(R.id.nv_item_bl_footer_tv);

        }
    }

    /**
     * Colors every maximal run of characters that each appear anywhere in keyword; it does not
     * match keyword as a substring. For example, with string "hello" and keyword "le": h misses,
     * then e, l and l hit so start=1 and end=4, and o closes the run into one span over [1,4).
     * Both arguments must be non-null, since toCharArray is called on each.
     */
    private CharSequence highlightKeyword(String string, String keyword) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(string);
        char[] chars = string.toCharArray();
        char[] keywordChars = keyword.toCharArray();
        // start and end stay -1 while no run is open; end is exclusive, one past the last hit.
        int start = -1;
        int end = -1;
        boolean isHit = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Reset for each character; a match with any single keyword character marks a hit.
            isHit = false;
            for (char keywordChar : keywordChars) {
                if (c == keywordChar) {
                    isHit = true;
                    break;
                }
            }
            if (isHit) {
                if (start == -1) {
                    start = i;
                }
                end = i + 1;
            } else {
                // A miss closes the open run into a span and resets both markers for the next run.
                if (start >= 0 && end >= 0) {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.main_theme));
                    ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = -1;
                    end = -1;
                }
            }
        }
        // A run that reaches the end of the string is never closed by a miss, so it is spanned
        // here.
        if (start >= 0 && end >= 0) {
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.main_theme));
            ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Callbacks receive the position captured when the row was last bound, together with the
     * tapped view.
     */
    public interface OnItemActionListener {
        public void onItemClick(int position, View v);

        public void onShelfButtonClick(int position, View v);

        public void onFooterClick(int position, View v);

    }
}
