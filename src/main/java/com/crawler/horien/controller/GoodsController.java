/*
 * Serves goods listing, detail, consultation, hot search, the home page goods list, recommended
 * goods and channel rules. Both list endpoints build a filter map from request parameters and the
 * caller's cached user, then page the goods query with PageHelper. The GET list and the home page
 * list compute discount prices as realPrice × ratio ÷ 10 at one decimal. The ratio stays 10 unless
 * type is 1 and the current time falls inside the app discount parameter's begin/end window. The
 * POST list instead only adds type to the query filter. The home page list is read from a JSON
 * entry in Redis, not the database.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSON;
import com.crawler.beans.Page;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.model.HotSearch;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.ConsultService;
import com.crawler.horien.service.EvaluateService;
import com.crawler.horien.service.GoodsPropItemService;
import com.crawler.horien.service.GoodsService;
import com.crawler.horien.service.RcmdGoodsService;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.sys.model.ChannelRule;
import com.crawler.horien.sys.service.ChannelRuleService;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

/**
 * 商品管理
 */
@RestController
@RequestMapping(value = {"/goods", "v{version}/goods"})
@ApiVersion(1.0f)
public class GoodsController {
	@Autowired
	private GoodsService goodsService;
	@Autowired
	private EvaluateService evaluateService;
	@Autowired
	private ConsultService consultService;
	@Autowired
	private RcmdGoodsService rcmdGoodsService;
	@Autowired
	private ChannelRuleService channelRuleService;
	@Autowired
	private UserService userService;
	@Autowired
	private SysParamService sysParamService;
	@Autowired
	private GoodsPropItemService goodsPropItemService;
	
	/**
	 * 遍历商品
	 */
	@Deprecated
	@RequestMapping(value = "list", method = RequestMethod.GET)
	@ResponseBody
	public PageInfo getGoodsList(@RequestParam(value = "page", defaultValue = "1") Integer page,
								 @RequestParam(value = "size", defaultValue = "8") Integer size, Integer goodsType,
								 Integer typeId, String sortName, String sortType, Integer recommand, String goodsName,
								 @RequestParam(value = "help", required = false, defaultValue = "0") Integer help,
								 Integer type) {
		Map<String, Object> map = new HashMap<String, Object>();
		Long userId = UcManager.getLongUserId();
		CacheUser user = userService.getFromCache(userId);
		map.put("userId", userId);
		map.put("recommand", recommand);
		map.put("goodsName", goodsName);
		map.put("goodsType", goodsType);
		map.put("typeId", typeId);
		map.put("sortName", sortName);
		map.put("sortType", sortType);
		map.put("city", user.getCity());
		// With help=1 the caller's points and the isHelpGo flag are added to the filter.
		if (help != null && help == 1) {
			map.put("points", user.getPoints());
			map.put("isHelpGo", 1);
		}
		// This must stay directly before findList so that only that query is paged.
		PageHelper.startPage(page, size);
		List<GoodsListVo> list = goodsService.findList(map);
		// Discounts are computed after paging, so only the rows of this page get a price.
		list = dealDiscount(list, type);
		PageInfo pageInfo = new PageInfo(list);
		return pageInfo;
	}
	
	// Sets each row's discountPrice from its realPrice. Example: realPrice 25.00 with parameter
	// value "8" gives 25.00 × 8 ÷ 10 = 20.0. With the default ratio 10 the price is only rounded
	// to one decimal. Dividing by 10 always ends in an exact decimal, so divide without a rounding
	// mode cannot throw.
	private List<GoodsListVo> dealDiscount(List<GoodsListVo> goodsLists, Integer type) {
		Map<String, Object> map = new HashMap<String, Object>();
		BigDecimal ratio = BigDecimal.TEN;
		if (type != null && type == 1) {//app
			SysParam sysParam = sysParamService.getAppDiscount();
			if (sysParam != null) {
				Date now = new Date();
				// The window is inclusive at both ends, and the begin and end times must be
				// non-null.
				if (now.getTime() >= sysParam.getBeginTime().getTime() &&
						now.getTime() <= sysParam.getEndTime().getTime()) {
					// new BigDecimal throws NumberFormatException if the parameter value is not a
					// decimal string.
					ratio = new BigDecimal(sysParam.getValue());
				}
			}
		}
		
		for (GoodsListVo gv : goodsLists) {
			gv.setDiscountPrice(gv.getRealPrice().multiply(ratio).divide(BigDecimal.valueOf(10)).setScale(1, BigDecimal.ROUND_HALF_UP));
		}
		return goodsLists;
	}
	
	/**
	 * 遍历商品
	 */
	@RequestMapping(value = "list", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo postGoodsList(@RequestParam(value = "page", defaultValue = "1") Integer page,
								  @RequestParam(value = "size", defaultValue = "8") Integer size, Integer goodsType,
								  Integer typeId, String sortName, String sortType, Integer recommand,
								  @RequestBody SimpleDto simpleDto,
								  @RequestParam(value = "help", required = false, defaultValue = "0") Integer help, Integer type) {
		Map<String, Object> map = new HashMap<String, Object>();
		Long userId = UcManager.getLongUserId();
		
		CacheUser user = userService.getFromCache(UcManager.getLongUserId()); //用户信息
		map.put("userId", userId);
		map.put("recommand", recommand);
		// The name filter is taken from the body's content field, not from a goodsName parameter.
		map.put("goodsName", simpleDto.getContent());
		map.put("goodsType", goodsType);
		map.put("typeId", typeId);
		map.put("sortName", sortName);
		map.put("sortType", sortType);
		map.put("city", user.getCity());
		// Only type 1 is added to the filter; this endpoint does not call dealDiscount.
		if (null != type && type == 1) {
			map.put("type", type);  //添加 折扣
		}
		if (help != null && help == 1) {
			map.put("points", user.getPoints());
			map.put("isHelpGo", 1);
			// Callers with fewer than 1 point who ask for help are rejected before any query runs;
			// the GET list has no such check.
			if (user.getPoints() < 1) {
				throw new SimpleException("您的积分不足一积分，不能发起助力！");
			}
		}
		PageHelper.startPage(page, size);
		List<GoodsListVo> list = goodsService.findList(map);
		PageInfo pageInfo = new PageInfo(list);
		return pageInfo;
	}
	
	/**
	 * 商品明细
	 */
	@RequestMapping(value = "detail/{id}", method = RequestMethod.GET)
	@ResponseBody
	public GoodsVo getGoodsDetail(@PathVariable("id") String id, Integer type) {
		Map<String, Object> map = new HashMap<String, Object>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		map.put("goodsId", id);
		// As in the POST list, only type 1 reaches the query map.
		if (null != type && type == 1) {
			map.put("type", type);
		}
		GoodsVo vo = goodsService.findGoodsById(map);
		if (vo != null) {
			// The same map is reused for the evaluate and consult lookups, with userId replaced by
			// an empty string while goodsId and type stay.
			map.put("userId", "");
			// The lists are filled only when the goods exists; a missing id returns null.
			vo.setEvaluateList(evaluateService.findList(map));
			vo.setConsultList(consultService.findList(map));
		}
		
		return vo;
	}
	
	/**
	 * 商品咨询
	 */
	@RequestMapping(value = "consult/{id}", method = RequestMethod.POST)
	@ResponseBody
	public void consult(@PathVariable("id") String id,@RequestBody SimpleDto dto) {
		// The path id overrides any id the body carried, and null or empty content throws before
		// saving.
		dto.setId(id);
		if(StringUtils.isNullOrEmpty(dto.getContent())){
			throw new SimpleException("咨询内容不能为空");
		}

		consultService.save(dto);
	}
	
	/**
	 * 热门搜索
	 */
	@RequestMapping(value = "hotSearch", method = RequestMethod.GET)
	@ResponseBody
	public PageInfo hotSearch(@RequestParam(value = "page", defaultValue = "1") Integer page,
	                          @RequestParam(value = "size", defaultValue = "8") Integer size) {
		// The paging covers only findHotSearch.
		PageHelper.startPage(page, size);
		List<HotSearch> list = goodsService.findHotSearch();
		PageInfo pageInfo = new PageInfo(list);
		return pageInfo;
	}
	
	/**
	 * 遍历首页商品
	 */
	@RequestMapping(value = "goodsIndenx", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> hotSearch(Integer type) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<GoodsListVo> list = null;
		Jedis jedis = null;
		try {
			jedis = RedisManager.getJedis();
			// Without a Redis entry the parse yields null, the pricing loop is skipped and items
			// is null in the response.
			list = JSON.parseArray(jedis.get(Constant.APP_ID + ":allCityHorienIndexGoodsList"), GoodsListVo.class);
			BigDecimal ratio = BigDecimal.TEN;
			if (type != null && type == 1) {//app
				SysParam sysParam = sysParamService.getAppDiscount();
				if (sysParam != null) {
					Date now = new Date();
					if (now.getTime() >= sysParam.getBeginTime().getTime() &&
							now.getTime() <= sysParam.getEndTime().getTime()) {
						ratio = new BigDecimal(sysParam.getValue());
					}
				}
			}
			if (list != null) {
				for (GoodsListVo gv : list) {
					// Rows without property items get their own discountPrice. Rows with items
					// price each item instead and keep the row's discountPrice as parsed.
					if(gv.getGoodsPropItemList() == null) {
						gv.setDiscountPrice(gv.getRealPrice().multiply(ratio).divide(BigDecimal.valueOf(10)).setScale(1, BigDecimal.ROUND_HALF_UP));
					} else {
						for(GoodsPropItem goodsPropItem : gv.getGoodsPropItemList()){
							goodsPropItem.setDiscountPrice(goodsPropItem.getRealPrice().multiply(ratio).divide(BigDecimal.valueOf(10)).setScale(1, BigDecimal.ROUND_HALF_UP));
						}
					}
					
				}
			}
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
		
		map.put("items", list);
		return map;
	}
	
	
	/**
	 * 获得推荐商品列表
	 *
	 * @param pageNo
	 * @param pageSize
	 * @return 分页结果
	 */
	@RequestMapping(value = "/rcmd-goods-list", method = RequestMethod.GET)
	public Page<GoodsListVo> findCommunityPage(@RequestParam("pageNo") Integer pageNo,
	                                           @RequestParam(value = "pageSize", required = false, defaultValue = "10") Integer pageSize,
	                                           @RequestParam(value = "type", required = false, defaultValue = "0") Integer type) {
		// pageNo is required, while pageSize defaults to 10 and type to 0. All three are passed
		// with the caller's id to the recommendation service.
		Page<GoodsListVo> page = new Page(pageSize, pageNo);
		return rcmdGoodsService.findPage(page, UcManager.getLongUserId(), type);
	}
	
	
	// Returns the channel rule for the required type unchanged.
	@RequestMapping(value = "/rule", method = RequestMethod.GET)
	public ChannelRule getRule(@RequestParam("type") Integer type) {
		return channelRuleService.getRule(type);
	}
}
