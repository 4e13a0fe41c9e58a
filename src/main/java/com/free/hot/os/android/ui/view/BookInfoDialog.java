/*
 * Shows a book's name and path in a centered dialog that is 70% of the screen width, with no
 * dimming behind it and a partly transparent background. showBook opens the window first, then
 * builds the layout and fills the two text fields. The single button hides the dialog, so the same
 * instance can be shown again with another book.
 */
package com.free.hot.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.base.R;

/**
 * @desc 书籍信息描述弹窗
 */
public class BookInfoDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Inflated on the first setupViews call and reused on every later show.
     */
    private View view;
    private boolean initialized = false;
    private Context context;
    private LayoutInflater inflater;
    private TextView bookNameText;
    private TextView bookPathText;
    private Button readButton;


    protected BookInfoDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public BookInfoDialog(Context context) {
        this(context, R.style.Theme_Dialog_Base);
    }

    private void setupViews() {
        if (view == null) {
            view = inflater.inflate(R.layout.kr_ll_diaglog_show, null);
        }

        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On a 1080-pixel-wide display this gives (int)(1080 * 0.7) = 756 pixels; the cast drops
        // any fraction.
        lp.width = (int) (d.getWidth() * 0.7);// 宽度为屏幕宽度的70%，高度自适应
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        lp.alpha = 1.0f;
        getWindow().setGravity(Gravity.CENTER);

        // 点击区域外部,对话框不会消失
        setCanceledOnTouchOutside(false);

        setContentView(view);

        // Alpha 150 out of 255 leaves the background about 59% opaque. This lookup goes through
        // the dialog window, so it must follow setContentView.
        this.findViewById(R.id.ll_bg).getBackground().setAlpha(150);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        bookNameText = (TextView) findViewById(R.id.kr_tv_book_name);
        bookPathText = (TextView) findViewById(R.id.kr_tv_book_path);
        readButton = (Button) findViewById(R.id.kr_btn_book_rl);
        readButton.setOnClickListener(this);
    }

    /**
     * 展示书籍详细信息
     * @param name 书名
     * @param path 书籍路径
     */
    public void showBook(String name, String path) {
        // Showing first lets AlertDialog install its default content before setupViews replaces it
        // with this layout. The text views only exist after setupViews, so the two setText calls
        // must come last.
        super.show();
        setupViews();
        bookNameText.setText(name);
        bookPathText.setText(path);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void onClick(View v) {
        // hide keeps the dialog window alive instead of dismissing it.
        this.hide();
    }
}
