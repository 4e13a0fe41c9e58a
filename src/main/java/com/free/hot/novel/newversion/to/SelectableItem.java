package com.free.hot.novel.newversion.to;

import com.zh.base.thread.DeviceUtils;

import java.io.Serializable;

/**
 * 可选择项实体类
 * 用于封装可选择项的相关信息
 */
public class SelectableItem implements Serializable {

    /** 项的标识 */
    public int id = DeviceUtils.getAppVersionCode();

    /** 选项标题 */
    public String title;
    
    /** 选项副标题 */
    public String subtitle;
    
    /** 选项链接地址 */
    public String url;
    
    /** 是否被选中 */
    public boolean selected;

    /**
     * 构造函数
     * @param title 选项标题
     * @param url 选项链接地址
     * @param subtitle 选项副标题
     * @param selected 是否选中
     */
    public SelectableItem(String title, String url, String subtitle, boolean selected) {
        this.title = title;
        this.url = url;
        this.subtitle = subtitle;
        this.selected = selected;
    }
}
