/*
 * Declares collection operations: a count, a GoodsVo listing, delete and save driven by parameter
 * maps, a logical-delete call and a works listing.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.vo.GoodsVo;

import java.util.List;
import java.util.Map;

public interface CollectService {
	Integer countNumByUser();
	
	List<GoodsVo> findList(Map<String, Object> params);
	
	void deleteById(Map<String, Object> params);
	
	void saveCollect(Map<String, Object> params);

	/**
	 * 逻辑删除作品 不用
	 * @param notInIds
	 * @param id
	 */
	void updateDelByIds(String notInIds, Integer id);

	List<CommunityActivityUser> getWorksList(Map<String, Object> params);
}
