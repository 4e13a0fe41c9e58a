/*
 * Presents the action menu for one shelf book: details, delete, comment, rename, pin to the
 * desktop and download. showBook opens the window, stores the item and then lays out the reused
 * view. It chooses which rows appear from whether the book is local or from the network and, for
 * network books, from its source and download record. A tap dismisses the dialog and reports a
 * string resource id for the chosen action to the listener set through setActionListener.
 */
package com.free.hot.os.android.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.R;
import com.free.hot.cache.BookRecord;
import com.free.hot.cache.BookUrl;
import com.free.hot.os.android.listener.AdInfoMsgListener;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.ui.main.storage.NetworkChecker;
import com.free.hot.os.android.ui.uicontrols.BookItem;
import com.free.hot.os.android.util.ListUtil;

/**
 * @desc 书籍管理操作弹窗
 */
public class BookManagerDialog extends AlertDialog {
    private Context context;
    private LayoutInflater inflater;
    private boolean initialized = false;
    private View view;
    private TextView bookInfoText;
    private TextView deleteText;
    private TextView commentText;
    private TextView renameText;
    private LinearLayout renameLayout;
    private LinearLayout desktopLayout;
    private TextView desktopText;
    private TextView downText;
    private LinearLayout downLayout;
    /**
     * Replaced on each showBook call; its data field is read as a BookUrl.
     */
    private BookItem bookItem;
    /**
     * May stay unset, in which case taps only dismiss the dialog.
     */
    private AdInfoMsgListener listener;

    protected BookManagerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public BookManagerDialog(Context context, BookItem bookItem) {
        this(context, R.style.Theme_Dialog_Base);
        this.bookItem = bookItem;
    }

    public void showBook(BookItem item) {
        if (!initialized) {
            initialized = true;
        }
        // Shown before setupViews so the AlertDialog's own content is installed first and then
        // replaced by this layout.
        super.show();
        bookItem = item;
        setupViews();
    }

    private void setupViews() {
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_manager_book, null);
        }
        // 这里使用的是修改View。Window对象中自身的属性
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The context must be an Activity or this cast throws ClassCastException. A 1080-pixel
        // screen gives 1080 * 2 / 3 = 720 pixels by integer division.
        p.width = NetworkChecker.getScreenWidth((Activity) context) * 2 / 3;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.dialogWindow);

        setCanceledOnTouchOutside(true);

        setContentView(view);

        bookInfoText = (TextView) view.findViewById(R.id.tvBookInfo);
        deleteText = (TextView) view.findViewById(R.id.tvBookDelete);
        commentText = (TextView) view.findViewById(R.id.tvBookComment);
        renameText = (TextView) view.findViewById(R.id.tvBookRename);
        renameLayout = (LinearLayout) view.findViewById(R.id.renameLayout);
        desktopLayout = (LinearLayout) view.findViewById(R.id.desktopLayout);
        desktopText = (TextView) view.findViewById(R.id.tvDesktop);
        downText = (TextView) view.findViewById(R.id.tvBookDown);
        downLayout = (LinearLayout) view.findViewById(R.id.downLayout);

        // All six rows share one listener, which tells them apart by view id.
        downText.setOnClickListener(clickListener);
        bookInfoText.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);
        commentText.setOnClickListener(clickListener);
        renameText.setOnClickListener(clickListener);
        desktopText.setOnClickListener(clickListener);

        // Each branch below sets the visibility of all four rows, so a reused view does not keep
        // the previous book's layout. When bookItem fails this check, the rows keep whatever state
        // they already had.
        if (ListUtil.isNotNull(bookItem)) {
            // The cast runs before the network check, so even a local book's data must be a
            // BookUrl or null.
            BookUrl bookUrl = (BookUrl) bookItem.data;
            if (!bookItem.isNetBook()) {
                renameLayout.setVisibility(View.VISIBLE);
                desktopLayout.setVisibility(View.VISIBLE);
                downLayout.setVisibility(View.GONE);
                commentText.setVisibility(View.GONE);
            } else {
                if (bookUrl.source == 2) {
                    // If reading the user id or the record, or parsing vct, throws, the remaining
                    // visibility changes in this branch are skipped.
                    try {
                        //判断是否已下载
                        String userId = KJApplicationInfo.nbsApi.getUserId();
                        BookRecord record = BookDataManager.getInstance().getBookRecord(userId, bookUrl.bookId);
                        // The download row hides only when a record exists and its downCount
                        // reaches the parsed vct, e.g. downCount 30 with vct "30". With no record,
                        // or 12 of 30, it stays visible.
                        if (record != null && record.downCount >= Integer.parseInt(record.vct)) {
                            downLayout.setVisibility(View.GONE);
                        } else {
                            downLayout.setVisibility(View.VISIBLE);
                        }

                        renameLayout.setVisibility(View.GONE);
                        desktopLayout.setVisibility(View.GONE);
                        commentText.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                } else {
                    if(bookUrl.source!= 2) {
                        desktopLayout.setVisibility(View.VISIBLE);
                    }
                    // Network books from any other source end with only the comment row visible
                    // among these four.
                    renameLayout.setVisibility(View.GONE);
                    desktopLayout.setVisibility(View.GONE);
                    downLayout.setVisibility(View.GONE);
                    commentText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            BookManagerDialog.this.dismiss();
            // Maps the tapped view id to a string resource id, e.g. tvBookDelete yields
            // R.string.recent_page_delete; an id outside the six rows yields 0. The dialog is
            // already closed when the listener runs.
            int tag = id == R.id.tvBookInfo ?  R.string.menu_book_detail :
                            id == R.id.tvBookDelete ? R.string.recent_page_delete:
                                    id == R.id.tvBookComment ? R.string.menu_book_comment:
                                            id == R.id.tvBookRename ? R.string.open_file_dlg_menu_item_rename_file:
                                                    id == R.id.tvDesktop ? R.string.TBI_PinToStart:
                                                            id == R.id.tvBookDown ? R.string.menu_book_download:0;
            if (ListUtil.isNotNull(listener)) {
                listener.onMessage(tag);
            }
        }
    };

    /**
     * Can be set before or after showing, since the click handler reads the field at tap time.
     */
    public void setActionListener(AdInfoMsgListener listener) {
        this.listener = listener;
    }
}
