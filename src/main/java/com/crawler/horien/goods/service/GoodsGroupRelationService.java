/*
 * Spring service that passes goods-group relation lookups to the MyBatis DAO inside a read-only
 * transaction.
 */
package com.crawler.horien.goods.service;

import com.crawler.horien.goods.dao.GoodsGroupRelationDao;
import com.crawler.horien.goods.entity.GoodsGroupRelation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class GoodsGroupRelationService {

	@Resource
	private GoodsGroupRelationDao goodsGroupRelationDao;
	
	/**
	 * Passes groupId and limit through unchanged; this method checks neither for null nor for
	 * range.
	 */
	public List<GoodsGroupRelation> findByGroupId(Integer groupId, Integer limit){
		return goodsGroupRelationDao.findByGroupId(groupId,limit);
	}

}
