/*
 * Like counter for one comment. setTextView binds a comment and reads the local like record to set
 * the selected state. A tap sends one praise request through ApiClient, and a server-confirmed
 * result saves the like locally and updates the count. The requesting flag blocks further taps
 * until onFinish, and a stored like keeps the view selected, so later taps only show a toast.
 */
package com.free.hot.novel.newversion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.accountsystem.manager.UserManager;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.to.BookCommendLikeTO;
import com.ikan.novel.R;
import com.zh.base.thread.NetworkUtils;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 评论点赞数：显示点赞数量，点击后向服务器点赞一次，并把点赞状态记在本地（BookCommendLikeTO），
 * 同一用户对同一条评论只能点赞一次；已点赞时为选中状态。
 */
public class BookLikeTextView extends TextView implements View.OnClickListener {

    /** GivePraise 的 type：给评论点赞 */
    private static final int PRAISE_TYPE_COMMENT = 1;

    /**
     * Stored in the jokeId column of the like record; String.valueOf turns a null tag into the
     * text "null" for both lookup and save.
     */
    private String sourceTag;
    private String commentId;
    private int praiseCount;
    /**
     * True while a praise request is in flight; cleared by the callback's onFinish or by
     * rebinding.
     */
    private boolean requesting;

    public BookLikeTextView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public BookLikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * 绑定一条评论：资源标记、评论ID和当前点赞数。
     */
    public void setTextView(String sourceTag, String commentId, int praiseCount) {
        this.sourceTag = sourceTag;
        this.commentId = commentId;
        this.praiseCount = praiseCount;
        // Rebinding clears the in-flight flag, so a recycled view accepts taps for its new comment
        // even while an older request is still running.
        this.requesting = false;
        setText(String.valueOf(praiseCount));
        setSelected(findLike() != null);
    }

    @Override
    public void onClick(View v) {
        if (commentId == null || requesting) {
            return;
        }
        // Order matters: already-liked and offline taps get a toast and never reach the network or
        // set requesting.
        if (isSelected()) {
            Toast.makeText(getContext(), R.string.last3_comment_liked, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(getContext(), R.string.not_network, Toast.LENGTH_SHORT).show();
            return;
        }
        requesting = true;
        // Captured so the callback saves the like for the comment that was tapped, even if the
        // view is rebound in the meantime.
        final String id = commentId;
        ApiClient.request(ApiUrls.givePraise(id, PRAISE_TYPE_COMMENT), new ResponseCallback<Integer>() {
            @Override
            public Integer parse(String body) {
                // 成功时返回服务器上的新点赞数（没有则为 -1），失败返回 null
                try {
                    JSONObject object = new JSONObject(body);
                    if (object.optInt("st") != 1) {
                        return null;
                    }
                    return object.optInt("dt", -1);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(Integer count) {
                if (count == null) {
                    Toast.makeText(getContext(), R.string.last3_comment_like_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved before the rebinding check, so the like is recorded even when this view
                // now shows another comment.
                saveLike(id);
                // 视图可能已被复用到另一条评论
                if (id.equals(commentId)) {
                    // When dt is missing, parse returns -1 and the count is bumped locally, so 7
                    // shown becomes 8; with dt 12, the server's 12 is shown.
                    praiseCount = count >= 0 ? count : praiseCount + 1;
                    setText(String.valueOf(praiseCount));
                    setSelected(true);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(getContext(), R.string.last3_comment_like_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                requesting = false;
            }
        });
    }

    private BookCommendLikeTO findLike() {
        if (commentId == null) {
            return null;
        }
        return DataSupport.where("username = ? and jokeId = ? and commendId = ? and hasLiked = ?",
                userName(), String.valueOf(sourceTag), commentId, "1").findFirst(BookCommendLikeTO.class);
    }

    private void saveLike(String id) {
        BookCommendLikeTO like = new BookCommendLikeTO();
        like.setUsername(userName());
        like.setJokeId(String.valueOf(sourceTag));
        like.setCommendId(id);
        like.setHasLiked(1);
        like.save();
    }

    private static String userName() {
        String name = UserManager.getInstance().getUserName();
        // A missing user name becomes an empty string, so findLike and saveLike query and store
        // the same value.
        return name == null ? "" : name;
    }
}
