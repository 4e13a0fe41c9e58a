package com.free.hot.novel.newversion.to;

import android.content.ContentValues;

import com.free.hot.accountsystem.manager.UserManager;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 书籍评论点赞实体类
 * 用于记录用户对评论的点赞状态
 */
public class BookCommendLikeTO extends DataSupport implements Serializable {

    /** 用户名 */
    private String username;
    
    /** 笑话ID */
    private String jokeId;
    
    /** 评论ID */
    private String commendId;
    
    /** 点赞状态 */
    private int hasLiked = 0;

    /**
     * 转换为ContentValues用于数据库操作
     * @return ContentValues对象，用户名取当前用户
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("username", UserManager.getInstance().getUserName());
        values.put("jokeId", getJokeId());
        values.put("commendId", getCommendId());
        // hasLiked starts at 0 and is stored as an int, not a boolean.
        values.put("hasLiked", getHasLiked());
        return values;
    }

    /**
     * 获取用户名
     * @return 用户名
     */
    public String getUsername() {
        return username;
    }

    /**
     * 设置用户名
     * @param username 用户名
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 获取笑话ID
     * @return 笑话ID
     */
    public String getJokeId() {
        return jokeId;
    }

    /**
     * 设置笑话ID
     * @param jokeId 笑话ID
     */
    public void setJokeId(String jokeId) {
        this.jokeId = jokeId;
    }

    /**
     * 获取评论ID
     * @return 评论ID
     */
    public String getCommendId() {
        return commendId;
    }

    /**
     * 设置评论ID
     * @param commendId 评论ID
     */
    public void setCommendId(String commendId) {
        this.commendId = commendId;
    }

    /**
     * 获取点赞状态
     * @return 点赞状态
     */
    public int getHasLiked() {
        return hasLiked;
    }

    /**
     * 设置点赞状态
     * @param hasLiked 点赞状态
     */
    public void setHasLiked(int hasLiked) {
        this.hasLiked = hasLiked;
    }
}
