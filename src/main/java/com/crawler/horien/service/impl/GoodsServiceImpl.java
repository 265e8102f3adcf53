/*
 * Serves goods listings and detail pages with discounted prices and points. A listing counts and
 * fetches rows from one of three sources chosen by the same map keys and attaches each goods' SKU
 * items. It then applies a time-limited app discount ratio and the user's VIP discount, and copies
 * the first SKU's values onto the goods row. The detail lookup prices each SKU the same way and
 * also builds a two-level SKU name/value tree from each item's property string. The other methods
 * delegate to DAOs or rewrite stored SKU data for all goods.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.GoodsPropItemDao;
import com.crawler.horien.dao.HotSearchDao;
import com.crawler.horien.dao.RcmdGoodsDao;
import com.crawler.horien.dao.ShopcartDao;
import com.crawler.horien.model.Goods;
import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.model.HotSearch;
import com.crawler.horien.model.Shopcart;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.GoodsService;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.user.model.Vip;
import com.crawler.horien.user.service.VipService;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.PropVo;
import com.crawler.horien.vo.SkuItemVo;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.RequestUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service
@Transactional
public class GoodsServiceImpl implements GoodsService {

	@Resource
	private GoodsDao goodsDao;

	@Resource
	private HotSearchDao hotSearchDao;

	@Autowired
	private SysParamService sysParamService;

	@Autowired
	private RcmdGoodsDao rcmdGoodsDao;

	@Autowired
	private GoodsPropItemDao goodsPropItemDao;

	@Autowired
	private ShopcartDao shopcartDao;

	@Autowired
	private UserService userService;
	
	@Autowired
	private VipService vipService;

	@Override
	public Page<GoodsListVo> findPage(Page<GoodsListVo> page, Map<String, Object> map) {
		int totalCount = 0;
		Integer recommand = (Integer) map.get("recommand");
		// Source precedence must match findList: recommand 2 wins over groupId, otherwise the
		// plain goods count is used. This keeps the total and the page rows from the same query
		// set.
		if (null != recommand && recommand == 2) {
			// 查询推荐商品列表
			totalCount = rcmdGoodsDao.count(map);
		} else if (map.get("groupId") != null) {
			totalCount = goodsDao.countByGroup(map);
		} else {
			// 查询普通商品列表
			totalCount = goodsDao.count(map);
		}
		page.setTotalCount(totalCount);
		if (totalCount == 0) {
			return page;
		}
		// startIndex and pageSize are put into the caller's map for the DAO query inside findList.
		// For example, pageNo 3 with pageSize 10 gives startIndex 20.
		int offset = (page.getPageNo() - 1) * page.getPageSize();
		map.put("startIndex", offset);
		map.put("pageSize", page.getPageSize());
		List<GoodsListVo> items = findList(map);
		page.setItems(items);
		return page;
	}

	@Override
	public List<GoodsListVo> findList(Map<String, Object> map) {
		
		Integer recommand = (Integer) map.get("recommand");
		List<GoodsListVo> list = null;
		if (null != recommand && recommand == 2) {
			// 查询推荐商品列表
			list = rcmdGoodsDao.findList(map);
		} else if (map.get("groupId") != null) {
			list = goodsDao.findListByGroup(map);
		} else {
			// 查询普通商品列表
			list = goodsDao.findList(map);
		}

		for (GoodsListVo vo : list) {
			String id = vo.getPropItemIds();
			List<GoodsPropItem> items = goodsPropItemDao.getList(id);
			vo.setGoodsPropItemList(items);
		}

		// A ratio of 10 leaves prices unchanged, because prices are multiplied by the ratio and
		// divided by 10.
		BigDecimal ratio = BigDecimal.TEN;
		// 如果包含type
		if (map.containsKey("type")) {
			// 说明 需显示 限时折扣 所有查出限时折扣
			SysParam sysParam = sysParamService.getAppDiscount();
			if (sysParam != null) {
				Date now = new Date();
				// Both time bounds are inclusive; inside the window the ratio is taken from the
				// SysParam value.
				if (now.getTime() >= sysParam.getBeginTime().getTime()
						&& now.getTime() <= sysParam.getEndTime().getTime()) {
					// 说明 折扣促销在时间内 获取 折扣比例
					ratio = new BigDecimal(sysParam.getValue());
				}
			}
		}
		
		//获取vip折扣比例
		BigDecimal vipDiscount = userService.getVipDiscount(UcManager.getLongUserId(true));
		// A missing VIP discount counts as 10, which leaves points unchanged. Points are scaled by
		// discount / 10 and rounded, so 150 points at a discount of 8 give 120.
		if(vipDiscount == null) {
			vipDiscount = BigDecimal.TEN;
		}
		
		//计算折扣价格  和折扣积分
		for (GoodsListVo gv : list) {
			if (gv.getGoodsPropItemList() == null || gv.getGoodsPropItemList().isEmpty()) {
				// Example: price 9.99 with ratio 8.5 gives 84.915 / 10 = 8.4915, which rounds half
				// up to one decimal as 8.5.
				gv.setDiscountPrice(gv.getRealPrice().multiply(ratio).divide(BigDecimal.valueOf(10)).setScale(1,
						BigDecimal.ROUND_HALF_UP));
			} else {
				for (GoodsPropItem goodsPropItem : gv.getGoodsPropItemList()) {
					if (goodsPropItem.getPrice() == null) {
						// 该种情况为纯积分抽奖商品
						goodsPropItem.setPrice(BigDecimal.ZERO);
					}
					goodsPropItem.setDiscountPrice(goodsPropItem.getPrice().multiply(ratio)
							.divide(BigDecimal.valueOf(10)).setScale(1, BigDecimal.ROUND_HALF_UP));
				}
			}
			
			//计算 折扣积分
			gv.setDiscountPoint((int) Math.round(gv.getRealPoints().intValue() * vipDiscount.divide(BigDecimal.TEN).doubleValue()));
		}

		// For goods with SKUs, the first SKU's discount price, points and price replace the row's
		// values. The row's discount points were computed in the loop above from its own points,
		// before this replacement.
		for (GoodsListVo vo : list) {
			if (vo.getGoodsPropItemList() == null || vo.getGoodsPropItemList().isEmpty()) {
				continue;
			}
			GoodsPropItem item = vo.getGoodsPropItemList().get(0);
			vo.setDiscountPrice(item.getDiscountPrice());
			vo.setRealPoints(BigDecimal.valueOf(item.getPoint()));
			vo.setRealPrice(item.getPrice());
		}
		return list;
	}

	@Override
	public GoodsVo findGoodsById(Map<String, Object> map) {
		BigDecimal ratio = BigDecimal.TEN;
		if (map.containsKey("type")) {
			// 说明 需显示 限时折扣 所有查出限时折扣
			SysParam sysParam = sysParamService.getAppDiscount();
			if (sysParam != null) {
				Date now = new Date();
				if (now.getTime() >= sysParam.getBeginTime().getTime()
						&& now.getTime() <= sysParam.getEndTime().getTime()) {
					// 说明 折扣促销在时间内 获取 折扣比例
					ratio = new BigDecimal(sysParam.getValue());
				}
			}
		}

		GoodsVo goodsVo = goodsDao.findGoodsById(map);
		// A missing goods row throws IllegalArgumentException with this message, before any user
		// or SKU work starts.
		Assert.notNull(goodsVo, "商品不存在或已下架，请刷新重试");
		
		//获取用户vip折扣和用户id
		BigDecimal vipDiscount = null;
		// VIP data is filled only when the discount type is 1, which needs a current user with a
		// cached profile. A user without a VIP id is looked up as VIP 0 and keeps supportVip
		// unset.
		if(RequestUtils.getDiscountType() == 1) {
			Long userId = UcManager.getLongUserId();
			CacheUser cacheUser = userService.getFromCache(userId);
			vipDiscount = cacheUser.getVipDiscount();
			Integer vipId = cacheUser.getVipId();
			if (vipId == null) {
				vipId = 0;
			}
			Vip vip = vipService.get(vipId);
			goodsVo.setVipId(vip.getId());
			goodsVo.setVipName(vip.getName());
			goodsVo.setVipDiscount(vipDiscount);
			if(vipId > 0) {
				goodsVo.setSupportVip(true);
			}
		}
		
		List<GoodsPropItem> goodsPropItems = goodsPropItemDao.getList(goodsVo.getPropItemIds());

		StringBuilder sb = new StringBuilder("");
		StringBuilder sb2 = new StringBuilder("");
		for (GoodsPropItem item : goodsPropItems) {
			String prop = item.getGoodsPropJson();
			// Each item's property string holds '#'-separated name:value pairs. For example,
			// "color:red#size:L" gives the names color and size and the values red and L.
			String[] arr = prop.split("#");
			for (int j = 0; j < arr.length; j++) {
				// 将规格取出 颜色、尺码
				String[] strings = arr[j].split(":");
				String pProp = strings[0];
				SkuItemVo skuItemVo = new SkuItemVo();
				// Wrapping both sides in commas makes this a whole-entry check. With sb holding
				// "size,XL,", the text ",size,XL," does not contain ",L,", so L is still added.
				if (!("," + sb).contains("," + pProp + ",")) {
					sb.append(pProp).append(",");
					skuItemVo.setSkuName(pProp);
					goodsVo.getSkuList().add(skuItemVo);
				}

				// 将规格值取出
				String sProp = strings[1];
				SkuItemVo skuItemVo1 = new SkuItemVo();
				if (!("," + sb2).contains("," + sProp + ",")) {
					sb2.append(sProp).append(",");
					skuItemVo1.setSkuName(sProp);
					// A new value is attached to the skuList entry at position j, so values are
					// grouped by the position of their pair in the string. Position j must already
					// exist in skuList when this runs.
					goodsVo.getSkuList().get(j).getSkuList().add(skuItemVo1);
				}
			}
			// Detail prices round to two decimals, unlike the one decimal used in findList.
			item.setDiscountPrice(item.getPrice().multiply(ratio).divide(BigDecimal.valueOf(10)).setScale(2,
					BigDecimal.ROUND_HALF_UP));
			int point = item.getPoint();
			int discountPoint = point;
			// Points stay undiscounted unless the VIP branch above set a discount.
			if(vipDiscount != null) {
				discountPoint = (int) Math.round(point * vipDiscount.divide(BigDecimal.TEN).doubleValue());
			}
			item.setDiscountPoint(discountPoint);
		}

		goodsVo.setGoodsPropItemList(goodsPropItems);

		// 默认值为第一个
		if (goodsPropItems.size() > 0) {
			GoodsPropItem item = goodsPropItems.get(0);
			goodsVo.setRealPoints(new BigDecimal(item.getPoint()));
			goodsVo.setRealPrice(item.getPrice());
			goodsVo.setDiscountPoint(item.getDiscountPoint());
			goodsVo.setDiscountPrice(item.getDiscountPrice());
		}
		return goodsVo;
	}

	@Override
	public List<PropVo> findGoodsPropList(String propIds) {
		return goodsDao.findGoodsPropList(propIds);
	}

	@Override
	public List<HotSearch> findHotSearch() {
		return hotSearchDao.findList();
	}

	@Override
	public List<Goods> findAll() {
		return goodsDao.findAll();
	}
	@Override
	public void update(Goods goods) {
		goodsDao.updateByPrimaryKey(goods);
	}

	@Transactional
	@Override
	public Integer updateStockNum(long id) {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return goodsDao.updateStockNum(id);
	}

	@Override
	public List<GoodsPropItem> getPropItemList(String propItemIds) {
		return goodsPropItemDao.getList(propItemIds);
	}

	@Override
	public void changeGoodsSKU() {
		// For every goods, a prop item is inserted from the goods row and the highest prop item id
		// is taken as that item's id. That id is stored in propItemIds, and the goods' cart rows
		// are pointed at it.
		List<Goods> list = goodsDao.findAll();
		for (Goods goods : list) {
			goodsPropItemDao.insert(goods);
			Long id = goodsPropItemDao.getMaxId();
			goods.setPropItemIds(id+"");
			goodsDao.updateByPrimaryKeySelective(goods);
			Shopcart shopcart = new Shopcart();
			shopcart.setGoodsId(goods.getGoodsId());
			shopcart.setGoodsPropItemId(Long.parseLong(goods.getPropItemIds()));
			shopcartDao.updatePropItem(shopcart);
		}
	}

	@Override
	public void append() {
		List<Goods> list = goodsDao.findAll();
		StringBuffer sb = null;
		for (Goods goods : list) {
			sb = new StringBuffer("");
			// Each goods gets a single default SKU entry built from its photo, price, points,
			// stock and limit, written in a single-quoted JSON-like form that ends with '#'.
			sb.append("{'item':[{'p_prop_item':'颜色','s_prop_item':'默认'}],'photo':'")
			.append(goods.getIndexPhoto()).append("','price':").append(goods.getRealPrice()).append(",")
			.append("'point':").append(goods.getRealPoints()).append(",").append("'real_price':0,")
			.append("'stock':").append(goods.getStockNum()).append(",").append("'limit_num':").append(goods.getLimitNum())
			.append("}#");
			goods.setPropJson(sb.toString());
			goodsDao.updateByPrimaryKeySelective(goods);
		}
		
	}
}
