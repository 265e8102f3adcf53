/*
 * Serves goods categories either as a list, read from Redis when possible, or as a tree built by
 * the service.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.service.GoodsTypeService;
import com.crawler.horien.vo.GoodsSortTypeVo;
import com.crawler.horien.vo.GoodsTypeVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

/**
 * 商品分类
 */
@RestController
@RequestMapping(value = {"/goodsType", "v{version}/goodsType"})
@ApiVersion(1.0f)
public class GoodsTypeController {
	@Autowired
	private GoodsTypeService goodsTypeService;
	/**
	 * 商品分类列表，优先读缓存
	 */
	@RequestMapping(value = "list", method = RequestMethod.GET)
	@ResponseBody
	public ItemsVo getGoodsTypeList(@RequestParam(value = "page", defaultValue = "1") Integer page,
	                                @RequestParam(value = "size", defaultValue = "10") Integer size, Integer parentId) {
		List<GoodsTypeVo> list = null;
		
		Jedis jedis = null;
		try {
			// Redis is consulted only when parentId is absent, because the cached entry holds a
			// single list under a fixed key. Page and size are not applied anywhere.
			if (parentId == null) {
				jedis = RedisManager.getJedis();
				list = JSON.parseArray(jedis.get("horienIndexGoodsTypes"), GoodsTypeVo.class);
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
		
		// A missing or unparsable cache entry, or any given parentId, falls back to the service
		// query for that parentId.
		if (list == null) {
			list = goodsTypeService.findList(parentId);
		}
		
		return new ItemsVo(list);
	}
	
	/**
	 * 商品分类树
	 */
	@RequestMapping(value = "sortList", method = RequestMethod.GET)
	@ResponseBody
	public List<GoodsSortTypeVo> getGoodsTypeSortList() {
		return goodsTypeService.getTree();
	}
}
