/*
 * Maps an event type and target id to a page URL built on Constant.H5_URL; for example, type goods
 * with id 7 gives H5_URL followed by goodsDetailP?goodsid=7.
 */
package com.crawler.horien.util;

import com.crawler.horien.common.Constant;

public class EventUtils {

	public static String convertUrl(String eventType, Long targetId, String link) {
		if("community_activity".equals(eventType)) {
			return Constant.H5_URL+"joinCommunityP?community_activity_id="+targetId;
		} else if("goods".equals(eventType)) {
			return Constant.H5_URL+"goodsDetailP?goodsid="+targetId;
		} else if("goods_category".equals(eventType)) {
			return Constant.H5_URL+"goodsListP?fromWhere=sorts&second_id="+targetId;
		} else if("goods_first_category".equals(eventType)) {
			return Constant.H5_URL+"goodsListP?fromWhere=firstType&goodsType="+targetId;
		} else {
			// Any other type, including null, falls back to the given link unchanged, since each
			// equals is called on the literal.
			return link;
		}
	}
	
}
