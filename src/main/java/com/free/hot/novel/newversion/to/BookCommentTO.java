/*
 * Turns a JSON array of comment objects into a list of BookCommentTO. parseList walks the array
 * and hands each element to parseComment, which maps the short JSON keys onto the public fields.
 * Elements that are not objects are skipped, and a null array yields an empty list.
 */
package com.free.hot.novel.newversion.to;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍评论实体类
 * 用于封装书籍评论的相关信息
 */
public class BookCommentTO {
    
    /** 评论ID */
    public String id;
    
    /** 评论者昵称 */
    public String nickname;
    
    /** 评论者头像URL */
    public String avatarUrl;
    
    /** 评论内容 */
    public String content;
    
    /** 评论数量 */
    public String commendCount;
    
    /** 点赞数量 */
    public int praiseCount;
    
    /** 视图类型 */
    public int viewType;

    /**
     * 从JSON数组解析评论列表
     * @param jsArray JSON数组，包含评论数据
     * @return 评论列表
     */
    public static List<BookCommentTO> parseList(JSONArray jsArray) {
        List<BookCommentTO> bookCommentTOS = new ArrayList<BookCommentTO>();
        // A null array returns an empty, non-null list.
        if (jsArray != null) {
            int s = jsArray.length();
            for (int i = 0; i < s; i++) {
                // optJSONObject returns null for an element that is not an object. parseComment
                // then returns null and the element is skipped.
                JSONObject object = jsArray.optJSONObject(i);
                BookCommentTO bookCommentTO = parseComment(object);
                if (bookCommentTO != null) {
                    bookCommentTOS.add(bookCommentTO);
                }
            }
        }
        return bookCommentTOS;
    }

    /**
     * 从JSON对象解析单条评论信息
     * @param object JSON对象，包含单条评论数据
     * @return 评论实体对象
     */
    private static BookCommentTO parseComment(JSONObject object) {
        if (object == null) return null;
        BookCommentTO commentTO = new BookCommentTO();
        // "cmid" is read as an int and turned into text, so a missing id becomes "0".
        commentTO.id = String.valueOf(object.optInt("cmid"));
        commentTO.nickname = object.optString("nm");
        commentTO.avatarUrl = object.optString("ic");
        commentTO.content = object.optString("cmm");
        // "co" is kept as text, while "pc" below is read as an int that defaults to 0.
        commentTO.commendCount = object.optString("co");
        commentTO.praiseCount = object.optInt("pc");
        // Every parsed comment gets the fixed view type 111.
        commentTO.viewType = 111;
        return commentTO;
    }

}
