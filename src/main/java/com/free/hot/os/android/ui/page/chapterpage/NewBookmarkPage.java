/*
 * Shows a book's bookmarks, or a placeholder when there are none, lets the reader open, delete or
 * clear them, and adds a pending bookmark from the placeholder. setData must run first: it stores
 * the data, inflates the layout and fills the list. Every change goes through saveBookmarks, which
 * has the shared document save its bookmarks and then takes the document's list as the page's own,
 * before refreshList redraws. When the book may be collected and does not count as cloud-saved,
 * adding first runs a confirm dialog and a collect request, and the bookmark is added only when
 * that request reports "1". saveState reports the chosen bookmark and whether the list changed.
 */
package com.free.hot.os.android.ui.page.chapterpage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.BookDocument;
import com.free.hot.cache.BookUrl;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.reader.filetype.format.document.DocumentHandle;
import com.free.hot.os.android.listener.AdInfoMsgListener;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.download.BookActionHelper;
import com.free.hot.os.android.net.download.BookCollectRequest;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.activity.DialogHelper.ConfirmListener;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.ToastUtil2;
import com.free.hot.os.android.util.ListUtil;
import com.free.hot.os.android.util.PopupMenus;
import com.free.hot.os.android.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NewBookmarkPage extends LinearLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private ListView listView;

    private BookmarkAdapter adapter;

    private RelativeLayout emptyView;

    /**
     * Read by the adapter as well; saveBookmarks may swap in the document's list.
     */
    private ArrayList<Bookmark2> bookmarks; // 书签

    /**
     * Appended by addBookmark, which stamps its time when it is added.
     */
    private Bookmark2 pendingBookmark;// 准备加入书签的

    private ChapterUpdateListener listener;

    protected Bookmark2 selectedBookmark;

    private boolean collectable; // 是否收藏

    /**
     * Denominator for each bookmark's percentage; zero or less shows "0%".
     */
    protected long totalLength;

    /**
     * Set by any add, delete or clear and reported by saveState.
     */
    protected boolean changed = false;
    
    private Context context ;

    public NewBookmarkPage(Context context) {
        this(context, null);
    }

    public NewBookmarkPage(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
    }

    /**
     * 设置监听
     * 
     * @param listener
     */
    public void setOnChapeterListener(ChapterUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 设置数据
     * 
     * @param bookmarks
     * @param pendingBookmark
     * @param totalLength
     * @param collectable
     */
    public void setData(ArrayList<Bookmark2> bookmarks, Bookmark2 pendingBookmark, long totalLength,
            boolean collectable) {
        this.bookmarks = bookmarks;
        this.pendingBookmark = pendingBookmark;
        this.totalLength = totalLength;
        this.collectable = collectable;
        // Views are inflated here rather than in the constructors, so listView and emptyView stay
        // null until setData runs.
        initViews();
        refreshList();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chapter_bookmark_new, this, true);

        setOrientation(VERTICAL);
        emptyView = (RelativeLayout) view.findViewById(R.id.rl_no_mark);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyClick();
            }
        });
        listView = (ListView) view.findViewById(R.id.lv_mark_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * The adapter is created once and later only notified; since it reads the bookmarks field, a
     * list swapped in by saveBookmarks is picked up.
     */
    private void refreshList() {
        if (ListUtil.isEmpty(bookmarks)) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new BookmarkAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 添加到书签
     */
    private void onEmptyClick() {
        // When collecting is off or the book already counts as cloud-saved, the bookmark is added
        // at once.
        if (collectable && !isCloudSaved()) {
            addToShelf(new ResultCallback() {

                @Override
                public void onFinished(Object pResult) {
                    // Runs only after the reader confirmed the dialog with a network connection;
                    // if the book has no collect item, nothing is added.
                    final BookCollectItem br = getOnlineResource();
                    // noinspection ConstantConditions
                    if (collectable && br != null) {
                        ResultCallback cb = new ResultCallback() {
                            @Override
                            public void onFinished(Object result) {
                                // Only a result of "1" adds the bookmark, and the shelf page is
                                // refreshed when one exists.
                                if ("1".equals(result)) {
                                    addBookmark();
                                    if (KJApplicationInfo.nbookShelfPage != null) {
                                        KJApplicationInfo.nbookShelfPage.refresh();
                                    }
                                }
                            }
                        };
                        boolean isNight = KJApplicationInfo.nbsApi.isNightMode();
                        BookCollectRequest.collect(getBookUrl(), br, context, isNight,
                                cb);
                    }
                }
            });
        } else {
            addBookmark();
        }
    }

    /**
     * Shows the confirm dialog; with no network it only shows a toast and the callback does not
     * run, and cancel does nothing. The success toast appears before the callback runs.
     */
    public void addToShelf(final ResultCallback albackcall) {
        String tipStr = context.getString(R.string.dlg_add_to_shelf_info);
        DialogHelper.showAddToShelfDialog(context, tipStr, new ConfirmListener() {

            @Override
            public void onConfirm() {
                if (!NetworkChecker.isNetworkAvailable(context)) {
                    ToastUtil2.show(context, R.string.sofeware_page_notfound_net);
                    return;
                }

                ToastUtil2.show(context, R.string.collect_to_shelf_success);
                if (albackcall != null) {
                    albackcall.onFinished(null);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Needs both the list and the pending bookmark; otherwise nothing happens.
     */
    private void addBookmark() {
        if (bookmarks != null && pendingBookmark != null) {
            this.pendingBookmark.time = System.currentTimeMillis();
            bookmarks.add(pendingBookmark);
            changed = true;
            saveBookmarks();
            refreshList();
        }
    }

    private void saveBookmarks() {
        if (KJApplicationInfo.doc != null && bookmarks != null) {
            KJApplicationInfo.doc.saveBookmarks(collectable);
            // After saving, the page works on the document's list, so later adds and removes
            // change that list.
            bookmarks = (ArrayList<Bookmark2>) KJApplicationInfo.doc.getBookmarks();
        }
    }

    private BookCollectItem getOnlineResource() {
        // The casts require the shared document to be a BookDocument whose book info is a
        // DocumentHandle; otherwise they throw ClassCastException.
        BookDocument doc = (BookDocument) KJApplicationInfo.doc;
        return ((DocumentHandle) doc.getBookInfo()).getCollectItem();
    }

    private boolean isCloudSaved() {
        BookUrl url = getBookUrl();
        Object cr = KJApplicationInfo.cloudHistory != null ? KJApplicationInfo.cloudHistory
                .find(url) : null;
        // Counts as saved when cloud history has an entry for the book or no reading is pending,
        // so only a book missing from history while reading is pending leads to the collect flow;
        // with no cloud history, the pending flag alone decides.
        return cr != null || !BookActionHelper.readingPending;
    }

    /**
     * Returns null with no open document or a blank id; otherwise builds a normalized url carrying
     * the document's source type.
     */
    private BookUrl getBookUrl() {
        if (KJApplicationInfo.doc == null) {
            return null;
        }

        final String id = (String) KJApplicationInfo.doc.getBookId();
        if (ListUtil.isBlank(id)) {
            return null;
        }

        final BookUrl url = new BookUrl(id);
        url.source = KJApplicationInfo.doc.getSourceType();
        url.normalize();
        return url;
    }

    /**
     * Returns 100 when nothing happened and 200 when a bookmark was chosen or the list changed; a
     * change is signalled by the "OP_BOOKMARS" key holding null.
     */
    public int saveState(Bundle outState) {
        int code = 100;
        if (selectedBookmark != null) {
            code = 200;
            outState.putSerializable("OP_CHOOSE", selectedBookmark);
        }

        if (changed) {
            code = 200;
            outState.putSerializable("OP_BOOKMARS", null);
        }

        return code;
    }

    /**
     * Keeps a row's text views on the row through setTag, so recycled rows skip findViewById.
     */
    private static class BookmarkHolder {
        TextView content;

        TextView percent;

        TextView time;
    }

    class BookmarkAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(context);

        public BookmarkAdapter() {
        }

        @Override
        public int getCount() {
            return (bookmarks == null) ? 0 : bookmarks.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null; callers read bookmarks directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookmarkHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chapter_bookmark_new_item, null);
                holder = new BookmarkHolder();
                holder.content = (TextView) convertView.findViewById(R.id.tv_bookmark_content);
                holder.percent = (TextView) convertView.findViewById(R.id.tv_bookmark_persent);
                holder.time = (TextView) convertView.findViewById(R.id.tv_bookmark_time);
                convertView.setTag(holder);
            } else {
                holder = (BookmarkHolder) convertView.getTag();
            }

            final Bookmark2 mark = bookmarks.get(position);

            final String percent;
            if (totalLength <= 0) {
                percent = "0%";
            } else {
                // The product is computed in long arithmetic and divided as integers before
                // formatting, e.g. position 1234 of 5000 gives 123400 / 5000 = 24 and shows "24%".
                percent = new DecimalFormat("#.#").format(mark.position * 100L / totalLength) + "%";
            }

            holder.content.setText(mark.content);
            holder.time.setText(StringUtils.formatRelativeTime(mark.time));
            // The chapter name, when present, is shown before the percentage.
            holder.percent.setText(TextUtils.isEmpty(mark.chapterName) ? percent : (mark.chapterName + " " + percent));

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (bookmarks != null && position >= 0 && position < bookmarks.size()) {
            selectedBookmark = bookmarks.get(position);
            // The listener must be set before clicks arrive, since it is called without a null
            // check.
            this.listener.onChapterSelected();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long id) {
        if (bookmarks != null && paramInt >= 0 && paramInt < bookmarks.size()) {
            selectedBookmark = bookmarks.get(paramInt);
            // The popup reports the id of the chosen menu view: delete removes the long-pressed
            // bookmark, empty clears every bookmark, and the selection is reset afterwards in both
            // cases.
            PopupMenus.show(context, new AdInfoMsgListener() {
                @Override
                public void onMessage(Object... param) {
                    int id = (Integer) param[0];
                    if (id == R.id.tv_delete) {
                        if (selectedBookmark != null) {
                            bookmarks.remove(selectedBookmark);
                            changed = true;
                            saveBookmarks();
                            refreshList();
                        }
                    } else if (id == R.id.tv_empty) {
                        bookmarks.clear();
                        changed = true;
                        saveBookmarks();
                        refreshList();
                    }
                    selectedBookmark = null;
                }
            });
        }
        // Returning true consumes the long press, so the item click does not fire as well.
        return true;
    }

}
