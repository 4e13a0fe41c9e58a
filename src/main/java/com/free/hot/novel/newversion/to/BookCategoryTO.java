package com.free.hot.novel.newversion.to;

import com.zh.base.module.BaseItem;

import java.util.ArrayList;

/**
 * 书籍分类实体类
 * 用于封装书籍分类的相关信息
 */
public class BookCategoryTO extends BaseItem {
    
    /** 标题 */
    public String title;
    
    /** 分类名称 */
    public String categoryName;
    
    /** 作者 */
    public String author;
    
    /** 封面图片URL */
    public String cover;
    
    /** 描述 */
    public String description;
    
    /** 类型 */
    public int type;
    
    /** 子分类列表 */
    public ArrayList<BookCategoryTO> children = new ArrayList<>();
}
