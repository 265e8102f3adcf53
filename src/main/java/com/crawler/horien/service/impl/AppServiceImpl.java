/*
 * Precomputes home-page data and writes it to Redis as JSON strings under keys prefixed with
 * Constant.APP_ID. getIndexData borrows one Jedis connection, runs the banner, navigation,
 * goods-type and recommendation queries in turn, and passes the recommended goods to
 * putGoodsToRedisByCity. That method groups goods into per-city lists capped at 20 and fills the
 * spare room with goods that name no city. The connection is closed in the finally block even if a
 * query throws.
 */
package com.crawler.horien.service.impl;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.RcmdGoodsDao;
import com.crawler.horien.dao.SendCouponMapper;
import com.crawler.horien.dao.SendUserMapper;
import com.crawler.horien.dao.UserDao;
import com.crawler.horien.service.AppService;
import com.crawler.horien.service.BannerService;
import com.crawler.horien.service.GoodsTypeService;
import com.crawler.horien.vo.BannerVo;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.horien.vo.GoodsTypeVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;

@Service
public class AppServiceImpl implements AppService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Resource
	private UserDao userDao;

	@Autowired
	private GoodsTypeService goodsTypeService;

	@Autowired
	private BannerService bannerService;

	@Resource
	private GoodsDao goodsDao;

	@Autowired
	private RcmdGoodsDao rcmdGoodsDao;

	@Resource
	private SendCouponMapper sendCouponMapper;

	@Resource
	private SendUserMapper sendUserMapper;

	@Override
	public void getIndexData() {

		// Starts as null so the finally block closes the connection only when one was obtained.
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			// 首页轮播
			Map<String, Object> mapBanner = new HashMap<String, Object>();
			mapBanner.put("showType", 1);
			mapBanner.put("status", 1);
			List<BannerVo> banners = bannerService.findBannerList(mapBanner);
			jedis.set(Constant.APP_ID + ":index:banner", JSON.toJSONString(banners));


			// 首页导航
			mapBanner.put("showType", 6);
			// mapBanner still holds status 1 from the carousel query, so navigation asks for
			// showType 6 with status 1.
			List<BannerVo> navs = bannerService.findBannerList(mapBanner);
			jedis.set(Constant.APP_ID + ":index:navs", JSON.toJSONString(navs));

			// 首页底部轮播
			mapBanner.remove("status");
			// With status removed and showType still 6, this query returns showType 6 banners of
			// any status, not a different show type.
			List<BannerVo> bannersAno = bannerService.findBannerList(mapBanner);
			jedis.set(Constant.APP_ID + ":index:bannerAno", JSON.toJSONString(bannersAno));

			List<GoodsTypeVo> goodsTypes = goodsTypeService.findList(0);
			jedis.set(Constant.APP_ID + ":index:GoodsTypes", JSON.toJSONString(goodsTypes));

			// A fresh map is used, and it then builds up across the next three queries, so their
			// order matters.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("recommand", 1);
			List<GoodsListVo> list = goodsDao.findList(map);
			// The full recommended list, unpaged, is split into per-city keys rather than stored
			// as one value.
			putGoodsToRedisByCity(list, jedis);

			// 首页新品推荐
			map.put("startIndex", 0);
			// The map still holds recommand 1, so the new-goods query runs with recommand 1,
			// startIndex 0 and pageSize 4.
			map.put("pageSize", 4);
			List<GoodsListVo> newGoodsList = rcmdGoodsDao.findList(map);
			jedis.set(Constant.APP_ID + ":index:newGoodsList", JSON.toJSONString(newGoodsList));

			// 每日推荐
			map.put("isToday", 1);
			// The daily query therefore carries recommand 1, pageSize 4 and isToday 1, but no
			// startIndex.
			map.remove("startIndex");
			List<GoodsListVo> todayList = rcmdGoodsDao.findList(map);
			jedis.set(Constant.APP_ID + ":index:todayRcmdList", JSON.toJSONString(todayList));
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}

	}

	private void putGoodsToRedisByCity(List<GoodsListVo> list, Jedis jedis) {
		// One list per city string; each list is kept at or below 20 goods.
		Map<String, LinkedList<GoodsListVo>> cityMap = new HashMap<String, LinkedList<GoodsListVo>>();
		String[] arr = null;
		//没有任何市区的商品就是全国发货的商品，默认配送全国所有市区
		LinkedList<GoodsListVo> nullAddressList = new LinkedList<GoodsListVo>();
		for (GoodsListVo gv : list) {
			if (!StringUtils.isNullOrEmpty(gv.getAddressAll())) {
				// addressAll is a comma-separated list of cities; a good with a non-empty value
				// goes only to those cities' lists.
				arr = gv.getAddressAll().split(",");
				for (String string : arr) {
					// Empty segments, as in "A,,B", are skipped; this first pass creates every
					// bucket so the second pass can add without a null check.
					if (!StringUtils.isNullOrEmpty(string) && !cityMap.containsKey(string)) {
						cityMap.put(string, new LinkedList<GoodsListVo>());
					}
				}
				for (String string : arr) {
					// A good is added to a city only while that city has fewer than 20 goods, so
					// later goods in query order are dropped for full cities.
					if (!StringUtils.isNullOrEmpty(string) && cityMap.get(string).size() < 20) {
						cityMap.get(string).add(gv);
					}
				}
				// Skips the nationwide branch, so a good that names cities never goes to the
				// nationwide list.
				continue;
			}
			// Goods with no city form the nationwide list, capped at the first 20 in query order.
			if (nullAddressList.size() < 20) {
				nullAddressList.add(gv);
			}
		}
		//赋予商家的商品填满之后多余的名额，满足全国配送市区的商家
		for (GoodsListVo gv : nullAddressList) {
			// Nationwide goods top up each city list still under 20 in list order; for example, a
			// city with 17 of its own goods gets the first 3 nationwide goods. Cities that no good
			// names get no bucket here.
			for (String string : cityMap.keySet()) {
				if (cityMap.get(string).size() < 20) {
					cityMap.get(string).add(gv);
				}
			}
		}
		// The nationwide list is also stored under its own key, for cities that have no key of
		// their own.
		jedis.set(Constant.APP_ID + ":allCityHorienIndexGoodsList", JSON.toJSONString(nullAddressList));
		for (String city : cityMap.keySet()) {
			jedis.set(Constant.APP_ID + ":index:goodsList:" + city, JSON.toJSONString(cityMap.get(city)));
		}
	}

}
