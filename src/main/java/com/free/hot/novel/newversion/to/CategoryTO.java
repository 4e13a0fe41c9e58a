package com.free.hot.novel.newversion.to;

import com.zh.base.module.BaseItem;

import java.util.ArrayList;

/**
 * 分类实体类
 * 用于封装分类的相关信息
 */
public class CategoryTO extends BaseItem {
    
    /** 分类ID */
    public int id;
    
    /** 分类名称 */
    public String name;
    
    /** 子分类列表 */
    public ArrayList<CategoryTO> children = new ArrayList<>();
}
