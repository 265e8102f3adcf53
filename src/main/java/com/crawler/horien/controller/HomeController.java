/*
 * Serves the app's home-page payload: content and initial both build a map of banners, goods types
 * and recommended goods lists. The shared part is cached under the request URI through
 * ApiCacheUtils, and Redis or the services are read only on a miss. Each request then adds the
 * goods list for the caller's city, which has its own cache key. Every goods list is then priced
 * for that caller by dealDiscount, using the app discount SysParam and the user's VIP discount.
 * initial also trims navs and goods types for head-revision clients.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.BannerService;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.model.Navbar;
import com.crawler.horien.sys.service.NavbarService;
import com.crawler.horien.util.ApiCacheUtils;
import com.crawler.horien.util.AppVersionUtils;
import com.crawler.horien.util.EventUtils;
import com.crawler.horien.vo.BannerVo;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.horien.vo.GoodsTypeVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.RequestUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

/**
 * Mapped both with and without a version segment, so /home/initial and v1/home/initial reach the
 * same methods but have different request URIs and therefore separate cache entries.
 */
@RestController
@RequestMapping({"/home", "v{version}/home"})
@ApiVersion(1.0F)
public class HomeController {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private BannerService bannerService;

	@Autowired
	private SysParamService sysParamService;
	
	@Autowired
	private UserService userService;
	@Autowired
	private NavbarService navbarService;
	

	// Returns the same SysParam that dealDiscount uses for the discount window and ratio.
	@RequestMapping(value = "sysparam", method = RequestMethod.GET)
	public SysParam getSysParam() {
		SysParam sysParam = sysParamService.getAppDiscount();
		return sysParam;
	}

	@Deprecated
	@RequestMapping(value = "content", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getContent(HttpServletRequest httpServletRequest, Integer type) {
		
		// The URI alone is the cache key, so query parameters such as type don't split the cache;
		// pricing for the caller is done after the cached part is read.
		String cacheKey = httpServletRequest.getRequestURI();
		
		Map<String, Object> map = ApiCacheUtils.get(cacheKey, Map.class);
		
		List<GoodsListVo> goodsLists = null;
		List<GoodsListVo> newRcmdGoodsList = null;
		List<GoodsListVo> todayRcmdGoodsList = null;
		if (map == null) {
			map = new HashMap<>();
			
			List<BannerVo> bannerList = null;
			List<BannerVo> bannerLogoList = null;
			List<GoodsTypeVo> goodsTypes = null;
			
			Jedis jedis = null;
			// Set when any Redis read or JSON parse throws; the partial map is still returned but
			// not cached, so the next request loads again.
			boolean loadFailed = false;
			try {
				jedis = RedisManager.getJedis();
				bannerList = JSON.parseArray(jedis.get(Constant.APP_ID+":index:banner"), BannerVo.class);
				bannerLogoList = JSON.parseArray(jedis.get(Constant.APP_ID+":index:bannerAno"), BannerVo.class);
				goodsTypes = JSON.parseArray(jedis.get(Constant.APP_ID+":index:GoodsTypes"), GoodsTypeVo.class);
				newRcmdGoodsList=JSON.parseArray(jedis.get(Constant.APP_ID+":index:newGoodsList"), GoodsListVo.class);
				todayRcmdGoodsList=JSON.parseArray(jedis.get(Constant.APP_ID+":index:todayRcmdList"), GoodsListVo.class);
				
				if (goodsLists == null) {
					goodsLists = JSON.parseArray(jedis.get(Constant.APP_ID+":allCityHorienIndexGoodsList"), GoodsListVo.class);
				}
			} catch (Exception e) {
				loadFailed = true;
				logger.error(e.getMessage(), e);
			} finally {
				if (null != jedis)
					jedis.close();
			}
			
			// Recommended lists default to empty so dealDiscount and the client always get a list;
			// banners and goods types may stay null.
			if(newRcmdGoodsList == null) {
				newRcmdGoodsList = new ArrayList<GoodsListVo>();
			}
			if(todayRcmdGoodsList == null) {
				todayRcmdGoodsList = new ArrayList<GoodsListVo>();
			}
			
			// Each banner link is rewritten from its event type and target id before caching, so
			// cached banners already carry converted links.
			if (bannerList != null)
			for (BannerVo item : bannerList) {
				item.setLink(EventUtils.convertUrl(item.getEventType(), item.getTargetId(), item.getLink()));
			}
			
			map.put("bannerList", bannerList);
			map.put("bannerLogoList", bannerLogoList);
			map.put("goodsTypes", goodsTypes);
			map.put("newRcmdGoodsList", newRcmdGoodsList);
			map.put("todayRcmdGoodsList", todayRcmdGoodsList);
			
			// Same success marker as the other map responses, where code 1 goes with a success
			// message.
			map.put("code", 1);

			if (!loadFailed)
				ApiCacheUtils.set(cacheKey, map);
		}else {
			// On a cache hit the recommended lists are taken back out of the cached map so they
			// can be repriced for this caller.
			newRcmdGoodsList = (List<GoodsListVo>)map.get("newRcmdGoodsList");
			todayRcmdGoodsList = (List<GoodsListVo>)map.get("todayRcmdGoodsList");
		}

		Long userId = UcManager.getLongUserId();
		CacheUser user = LocalUserCacheManager.get(userId);


		// Per-city key made of APP_ID, ":index:goodsList:" and the user's city; ApiCacheUtils is
		// checked first, then Redis, and whatever Redis yields, even null, is stored back in
		// ApiCacheUtils.
		String goodsListKey = Constant.APP_ID+":index:goodsList:" + user.getCity();
		goodsLists = ApiCacheUtils.get(goodsListKey, List.class);
		if(goodsLists == null) {
			goodsLists = JSON.parseArray(RedisManager.get(goodsListKey, ""), GoodsListVo.class);
			ApiCacheUtils.set(goodsListKey, goodsLists);
		}
		// An empty list replaces null so the response always has a goodsLists entry.
		if(goodsLists == null) {
			goodsLists = new ArrayList<>();
		}
		map.put("goodsLists", goodsLists);

		// Discount inputs are read per request because they depend on the user and on the current
		// time, not on the cached payload.
		SysParam sysParam = sysParamService.getAppDiscount();
		BigDecimal vipDiscount = userService.getVipDiscount(user);
		if (goodsLists != null) {
			goodsLists = dealDiscount(goodsLists, type, sysParam, vipDiscount);
		}
		if (newRcmdGoodsList != null) {
			newRcmdGoodsList = dealDiscount(newRcmdGoodsList, type, sysParam, vipDiscount);
		}
		if (todayRcmdGoodsList != null) {
			todayRcmdGoodsList = dealDiscount(todayRcmdGoodsList, type, sysParam, vipDiscount);
		}

		// Put again after pricing so the response holds the lists returned by dealDiscount.
		map.put("goodsLists", goodsLists);
		map.put("newRcmdGoodsList", newRcmdGoodsList);
		map.put("todayRcmdGoodsList", todayRcmdGoodsList);
		
		
		return map;
	}
	
	/**
	 * 获取推荐页的数据包括navs，banner，广告，商品列表等
	 * 
	 * @param httpServletRequest
	 * @return Map<String,Object>
	 */
	@RequestMapping(value = "initial", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> initial(HttpServletRequest httpServletRequest) {
		// The discount type comes from RequestUtils rather than from a parameter; only type 1
		// turns on the SysParam ratio in dealDiscount.
		Integer type = RequestUtils.getDiscountType();
		
		String cacheKey = httpServletRequest.getRequestURI();
		
		Map<String, Object> map = ApiCacheUtils.get(cacheKey, Map.class);
		
		List<GoodsListVo> goodsLists = null;
		List<GoodsListVo> newRcmdGoodsList = null;
		List<GoodsListVo> todayRcmdGoodsList = null;
		
		// Read once and used twice: to resolve the user id and to decide whether navs and goods
		// types are trimmed.
		boolean isHeadRevision = AppVersionUtils.isHeadRevision();
		
		if (map == null) {
			map = new HashMap<>();
			
			//banner
			List<BannerVo> indexBanners = null;
			List<Navbar> navbars=null;
			BannerVo adBanner = null;
			List<GoodsTypeVo> goodsTypes = null;
			Jedis jedis = null;
			boolean loadFailed = false;
			try {
				jedis = RedisManager.getJedis();
				// Banners, navs and the ad come from services, while goods types and recommended
				// lists come from Redis; an exception from either source marks the load as failed.
				indexBanners = bannerService.findList(1);
				navbars = navbarService.findAll();
				adBanner = bannerService.findIndexAd();
				goodsTypes = JSON.parseArray(jedis.get(Constant.APP_ID + ":index:GoodsTypes"), GoodsTypeVo.class);
				newRcmdGoodsList = JSON.parseArray(jedis.get(Constant.APP_ID + ":index:newGoodsList"), GoodsListVo.class);
				todayRcmdGoodsList = JSON.parseArray(jedis.get(Constant.APP_ID + ":index:todayRcmdList"), GoodsListVo.class);
				if (goodsLists == null) {
					goodsLists = JSON.parseArray(jedis.get(Constant.APP_ID + ":allCityHorienIndexGoodsList"), GoodsListVo.class);
				}
			} catch (Exception e) {
				loadFailed = true;
				logger.error(e.getMessage(), e);
			} finally {
				if (null != jedis)
					jedis.close();
			}
			
			if (newRcmdGoodsList == null) {
				newRcmdGoodsList = new ArrayList<GoodsListVo>();
			}
			if (todayRcmdGoodsList == null) {
				todayRcmdGoodsList = new ArrayList<GoodsListVo>();
			}
			
			map.put("bannerList", indexBanners);
			map.put("adBanner", adBanner);
			map.put("navs", navbars);
			map.put("goodsTypes", goodsTypes);
			map.put("newRcmdGoodsList", newRcmdGoodsList);
			map.put("todayRcmdGoodsList", todayRcmdGoodsList);
			
			map.put("code", 1);

			if (!loadFailed)
				ApiCacheUtils.set(cacheKey, map);
		}else {
			newRcmdGoodsList = (List<GoodsListVo>)map.get("newRcmdGoodsList");
			todayRcmdGoodsList = (List<GoodsListVo>)map.get("todayRcmdGoodsList");
		}

		Long userId = UcManager.getLongUserId(isHeadRevision);
		
		// With no user id, the constant test user is used, so such callers get that user's city
		// list and VIP discount.
		if(userId == null)
			userId = Constant.TEST_USERID;
		
		CacheUser user = LocalUserCacheManager.get(userId);


		String goodsListKey = Constant.APP_ID+":index:goodsList:" + user.getCity();
		goodsLists = ApiCacheUtils.get(goodsListKey, List.class);
		if(goodsLists == null) {
			goodsLists = JSON.parseArray(RedisManager.get(goodsListKey, ""), GoodsListVo.class);
			ApiCacheUtils.set(goodsListKey, goodsLists);
		}
		if(goodsLists == null) {
			goodsLists = new ArrayList<>();
		}

		map.put("goodsLists", goodsLists);

		SysParam sysParam = sysParamService.getAppDiscount();
		BigDecimal vipDiscount = userService.getVipDiscount(user);
		if (goodsLists != null) {
			goodsLists = dealDiscount(goodsLists, type, sysParam, vipDiscount);
		}
		if (newRcmdGoodsList != null) {
			newRcmdGoodsList = dealDiscount(newRcmdGoodsList, type, sysParam, vipDiscount);
		}
		if (todayRcmdGoodsList != null) {
			todayRcmdGoodsList = dealDiscount(todayRcmdGoodsList, type, sysParam, vipDiscount);
		}
		
		// Trimming happens after the cache write and builds new lists instead of removing items
		// from the existing ones.
		if(isHeadRevision) {
			List<Navbar> navbars=(List<Navbar>)map.get("navs");
			List<GoodsTypeVo> goodsTypes=(List<GoodsTypeVo>)map.get("goodsTypes");
			
			List<GoodsTypeVo> newGoodsTypes = new ArrayList<GoodsTypeVo>();
			// Goods types can be null after a failed load, so the loop is guarded; types with ids
			// 25, 202 and 215 are dropped.
			if (goodsTypes != null)
			for (GoodsTypeVo item : goodsTypes) {
				// 过滤掉指定的商品分类
				if (!(item.getGoodsTypeId()==25L || item.getGoodsTypeId()==202L || item.getGoodsTypeId()==215L)) {
					newGoodsTypes.add(item);
				}
            }
			goodsTypes=newGoodsTypes;
			
			List<Navbar> newNavbars = new ArrayList<Navbar>();
			// navs is iterated without a null check, so this branch needs navs present in the map,
			// and each router is compared with equals, so it must be non-null.
			for (Navbar item : navbars) {
				// 过滤掉指定路由的导航
				if (!(item.getRouter().equals("/community/index/index") 
						 || item.getRouter().equals("/pages/common/micropage?id=9"))) {
					newNavbars.add(item);
				}
            }
			navbars=newNavbars;
			
			map.put("navs", navbars);
			map.put("goodsTypes", goodsTypes);
		}
		

		map.put("goodsLists", goodsLists);
		map.put("newRcmdGoodsList", newRcmdGoodsList);
		map.put("todayRcmdGoodsList", todayRcmdGoodsList);
		
		return map;
	}

	// Prices goods in place and returns the same list. Both factors use a ten-point scale where 10
	// means full price: ratio comes from SysParam only when type is 1 and sysParam exists,
	// otherwise it stays 10. A null vipDiscount also counts as 10.
	private List<GoodsListVo> dealDiscount(List<GoodsListVo> goodsLists, Integer type, SysParam sysParam,
			BigDecimal vipDiscount) {
		if (vipDiscount == null) {
			vipDiscount = BigDecimal.TEN;
		}
		BigDecimal ratio = BigDecimal.TEN;
		if (type != null && type == 1 && sysParam != null) {
			Date now = new Date();
			// The window is inclusive at both ends, so a time equal to beginTime or endTime still
			// gets the ratio; the value must be a numeric string, for example "8" for eight tenths
			// of the price.
			if (!(now.getTime() < sysParam.getBeginTime().getTime() || now.getTime() > sysParam.getEndTime().getTime())) {
				ratio = new BigDecimal(sysParam.getValue());
			}
		}
		for (GoodsListVo gv : goodsLists) {
			// Example: realPrice 99 with ratio 8 gives 99*8/10 = 79.2, then scaled to one decimal
			// with rounding mode 4, which is ROUND_HALF_UP.
			gv.setDiscountPrice(gv.getRealPrice().multiply(ratio).divide(BigDecimal.valueOf(10)).setScale(1, 4));
			// Points use the VIP factor, not the ratio: 150 points with vipDiscount 9 gives
			// round(150*0.9) = 135; intValue first drops any fraction of realPoints.
			gv.setDiscountPoint((int) Math.round(gv.getRealPoints().intValue() * vipDiscount.divide(BigDecimal.TEN).doubleValue()));
		}

		return goodsLists;
	}
}
