/*
 * Shows a full-screen popup menu for the book shelf and turns each item tap into an action. Batch
 * delete, sync and the list-style switch are passed to the OnClickEventListener, while download
 * management and the local file browser are started directly from the Activity. Each item closes
 * the popup after acting. The list-style flag is read from PrefsHelper under BOOK_SHELF_LIST when
 * the view is built and written back each time the icon is redrawn. show and dismiss run enter and
 * exit animations on the content and on its background.
 */
package com.free.hot.novel.newversion.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.free.hot.os.android.ui.activity.OpenFileActivity;
import com.ikan.novel.R;
import com.zalratec.app.download.ui.DownloadManageActivity;
import com.zh.base.AppContext;
import com.zh.base.thread.PrefsHelper;
import com.zh.base.thread.listener.ClickListener;

public class BookShelfMorePopupWindow {
    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private OnClickEventListener mOnClickEventListener;
    /**
     * Whether the shelf is shown as a list; it is loaded from preferences in initView and flipped
     * by the style item.
     */
    private boolean mIsList = false;
    private ImageView mStyleIcon;
    private View mContentLayout;
    private View mContentBgLayout;

    /**
     * Animation length in milliseconds. It replaces whatever duration the loaded animation
     * resources set.
     */
    private static final int DURATION = 130;

    /**
     * Callbacks for the menu items the shelf handles itself. The listener may be null, in which
     * case those items only close the popup.
     */
    public interface OnClickEventListener {

        public void onBatchDelete();


        /**
         * Receives the flag after it has been flipped and saved.
         */
        public void onChangeStyle(boolean isList);


        public void onSyncBookShelf();
    }

    public BookShelfMorePopupWindow(Activity activity, OnClickEventListener listener) {
        mActivity = activity;
        mOnClickEventListener = listener;
        initPop();
    }

    private void initPop() {
        // Inflated with the application context and no parent, then wrapped in the PopupWindow
        // below.
        LayoutInflater factory = LayoutInflater.from(AppContext.getContext());
        View view = factory.inflate(R.layout.nv_pop_book_shelf_more, null);
        initView(view);

        // Taps that reach the root view itself, outside the item views, close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Fills the screen and is focusable, so the popup takes key and touch input while it is
        // shown.
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // 设置动画
        mPopupWindow.setAnimationStyle(com.base.R.style.ba_alpha_PopupWindowAnimation);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initView(View v) {
        mContentLayout = v.findViewById(R.id.nvp_root_layout);
        mContentBgLayout = v.findViewById(R.id.nvp_root_bg_layout);

        View mBatchDeleteVew = v.findViewById(R.id.nvp_batch_delete);
        View mChangeStyleView = v.findViewById(R.id.nvp_bsm_style);
        mStyleIcon = (ImageView) v.findViewById(R.id.nvp_bsm_style_icon);
        View mSyncView = v.findViewById(R.id.nvp_bsm_sync);
        View bookshelf_more_download = v.findViewById(R.id.nvp_bsm_download);

        // 是否列表展示
        mIsList = PrefsHelper.getInstance().getBoolean("BOOK_SHELF_LIST", false);

        // Draws the icon for the loaded value; this also writes that same value back to
        // preferences.
        showStyleIcon();

        mBatchDeleteVew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onBatchDelete();
                }
                dismiss();
            }
        });

        mChangeStyleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then showStyleIcon saves it and updates the icon before the
                // listener is told.
                mIsList = !mIsList;
                showStyleIcon();
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onChangeStyle(mIsList);
                }
                dismiss();
            }
        });

        mSyncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickEventListener != null) {
                    mOnClickEventListener.onSyncBookShelf();
                }
                dismiss();
            }
        });

        bookshelf_more_download.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(mActivity, DownloadManageActivity.class);
                mActivity.startActivity(intent);
                dismiss();
            }
        });

        // 本地文件: the file browser for books; the home screen opens the file chosen (request 109)
        v.findViewById(R.id.nvp_bsm_local).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(mActivity, OpenFileActivity.class);
                // Opens the browser with OpenFileActivity.createArgs and TYPE_BOOK as the file
                // type.
                intent.putExtras(OpenFileActivity.createArgs(null, 1, null, OpenFileActivity.TYPE_BOOK));
                mActivity.startActivityForResult(intent, 109);
                dismiss();
            }
        });

    }

    private void showStyleIcon() {
        // Saving here keeps the preference in step with every icon change, including the first
        // draw.
        PrefsHelper.getInstance().putBoolean("BOOK_SHELF_LIST", mIsList);
        if (mIsList) {
            mStyleIcon.setImageResource(R.drawable.nv_shelf_list_setting);
        } else {
            mStyleIcon.setImageResource(R.drawable.shelf_list_list);
        }
    }

    private Drawable getDrawable(int resId) {
        Drawable d = AppContext.getContext().getResources().getDrawable(resId);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        return d;
    }

    public void show(View v) {
        // Does nothing if the popup is already showing, so repeated taps do not restart the
        // animations.
        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                // Anchored below the given view; the entry animations start right after.
                mPopupWindow.showAsDropDown(v);
                showRootLayout();
            }
        }
    }

    private void dismiss() {
        // Acts only while the popup is showing, so every item handler and the root tap can call
        // it.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                hideRootLayout();
            }
        }
    }

    private void showRootLayout() {

        Animation translateInAnim = AnimationUtils.loadAnimation(mActivity, R.anim.home_popup_in);
        // setFillAfter keeps the final state of the animation once it ends instead of snapping
        // back.
        translateInAnim.setFillAfter(true);
        translateInAnim.setDuration(DURATION);
        mContentLayout.startAnimation(translateInAnim);

        Animation alphainAnim = AnimationUtils.loadAnimation(mActivity, com.base.R.anim.popup_bg_alpha_in);
        alphainAnim.setFillAfter(true);
        alphainAnim.setDuration(DURATION);
        mContentBgLayout.startAnimation(alphainAnim);
    }

    private void hideRootLayout() {
        // Exit versions of the entry animations, started on the same two views.
        Animation translateOutAnim = AnimationUtils.loadAnimation(mActivity, R.anim.home_popup_out);
        translateOutAnim.setFillAfter(true);
        translateOutAnim.setDuration(DURATION);
        mContentLayout.startAnimation(translateOutAnim);

        Animation alphaOutAnim = AnimationUtils.loadAnimation(mActivity, com.base.R.anim.popup_bg_alpha_out);
        alphaOutAnim.setFillAfter(true);
        alphaOutAnim.setDuration(DURATION);
        mContentBgLayout.startAnimation(alphaOutAnim);
    }
}
