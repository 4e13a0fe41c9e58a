/*
 * Offers two actions on a reading bookmark from a centered dialog whose width comes from a
 * dimension resource. show opens the window and then lays out the reused view. Tapping either
 * action dismisses the dialog and hands the tapped view's id, R.id.tv_delete or R.id.tv_empty,
 * straight to the listener.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.R;
import com.free.hot.os.android.listener.AdInfoMsgListener;
import com.free.hot.os.android.util.ListUtil;

/**
 * @desc 阅读书签管理弹窗
 */
public class BookmarkManagerDialog extends AlertDialog {
    private Context context;
    private LayoutInflater inflater;
    private View view;
    private boolean initialized = false;
    private TextView deleteText;
    private TextView emptyText;
    /**
     * 菜单项点击回调
     */
    private AdInfoMsgListener listener;

    protected BookmarkManagerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public BookmarkManagerDialog(Context context) {
        this(context, R.style.Theme_Dialog_Base);
    }

    @Override
    public void show() {
        if (!initialized) {
            initialized = true;
        }
        // The window is shown before setupViews so this layout replaces the AlertDialog's default
        // content.
        super.show();
        setupViews();
    }

    private void setupViews() {
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_manager_bookmark, null);
        }
        // Already in pixels, and read from R.dimen.dialog_book_width again on every show.
        int dialogWith = context.getResources().getDimensionPixelSize(R.dimen.dialog_book_width);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = dialogWith;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        // An empty BitmapDrawable replaces the theme's window background, leaving only the
        // layout's own drawing.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setGravity(Gravity.CENTER);

        setCanceledOnTouchOutside(true);

        setContentView(view);

        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        emptyText = (TextView) view.findViewById(R.id.tv_empty);
        deleteText.setOnClickListener(clickListener);
        emptyText.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the book menu, no mapping to string ids happens here, so callers compare
            // against these layout ids. The dialog closes even when no listener is set.
            BookmarkManagerDialog.this.dismiss();
            if (ListUtil.isNotNull(listener)) {
                listener.onMessage(v.getId());
            }
        }
    };

    public void setActionListener(AdInfoMsgListener listener) {
        this.listener = listener;
    }

}
