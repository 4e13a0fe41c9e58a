package com.free.hot.ads;

import com.zh.base.module.BookItem;

/**
 * 将广告数据转换成自定义的bookitem
 */
public class AdFiller {

	public static void fillAdModel(BookItem ad, AdItem adItem){
		ad.setClickCount(adItem.getClickCount());//(点击数)
		ad.setShowCount((long) adItem.getShowCount());//(展示数)
		ad.setName(adItem.getTitle());//(商品标题)
		ad.setDescription(adItem.getDesc());//(商品描述)
		ad.setIconUrl(adItem.getIconUrl());//(品图片)
		ad.setPriority(adItem.getPriority());//(权重)
		ad.setExtraInfo(adItem.getExtraInfo());
        ad.setSbId(adItem.getSbId());
	}
}
