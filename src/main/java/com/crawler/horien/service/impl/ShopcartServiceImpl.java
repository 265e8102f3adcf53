/*
 * Manages shopping-cart rows and turns selected rows into an order. Adding to the cart checks the
 * quantity against the spec item's purchase limit and stock, then inserts a row, revives a
 * soft-deleted row or adds to a live one; removal only flags rows as deleted. Checkout loads the
 * current user's selected rows and validates them all. It prices them with optional app and VIP
 * discounts, applies points, coupon and coin payment, writes the order and its line items, then
 * deletes the consumed cart rows and updates goods stock. Cart edits reply with a map holding code
 * 1 on success, or 0 with a message on rejection.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.CoinScaleDao;
import com.crawler.horien.dao.CouponEntityDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dao.GoodsPropDao;
import com.crawler.horien.dao.GoodsPropItemDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dao.ShopcartDao;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.CoinScale;
import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.model.Indent;
import com.crawler.horien.model.IndentList;
import com.crawler.horien.model.IndentType;
import com.crawler.horien.model.Shopcart;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.ShopcartService;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.AddressVo;
import com.crawler.horien.vo.CouponEntityVo;
import com.crawler.horien.vo.GoodsPropVo;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.ShopcartVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ShopcartServiceImpl implements ShopcartService {

	private static final Log logger = LogFactory
			.getLog(ShopcartServiceImpl.class);

	@Resource
	private ShopcartDao shopcartDao;
	@Resource
	private IndentDao indentDao;
	@Resource
	private IndentListDao indentListDao;

	@Resource
	private GoodsPropDao goodsPropDao;

	@Resource
	private CoinScaleDao coinScaleDao;

	@Resource
	private CouponEntityDao couponListDao;

	@Resource
	private GoodsDao goodsDao;
	@Autowired
	private SysParamService sysParamService;
	@Autowired
	private UserService userService;
	@Autowired
	private GoodsPropItemDao goodsPropItemDao;

	@Override
	public List<ShopcartVo> findList(Map<String, Object> searchDto) {
		return shopcartDao.findList(searchDto);
	}

	@Override
	public List<ShopcartVo> findList(String ids) {
		// Wraps the id string under the "ids" key so it goes through the same map query as the
		// other overload.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", ids);
		return findList(map);
	}

	@Override
	@Transactional
	public Map<String, Object> save(Map<String, Object> map) {
		Map<String, Object> map1 = new HashMap<String, Object>();
		// These lookups run before the try, so a missing goodsId or goodsPropItemId key, or an
		// empty spec list, throws out of the method instead of producing the "check parameters"
		// reply.
		goodsDao.selectByPrimaryKey(Long.parseLong(map.get(
				"goodsId").toString()));
		// 商品规格
		GoodsPropItem goodsPropItem = (GoodsPropItem) goodsPropItemDao.getList(
				map.get("goodsPropItemId").toString()).get(0);
		try {
			// Zero or negative quantities are rejected before any other rule is checked.
			if (Integer.parseInt(map.get("num").toString()) <= 0) {
				map1.put("code", 0);
				map1.put("msg", "购买数量必须大于0");
				return map1;
			}
			// 立即购买
			if ("1".equals(map.get("buyType").toString())) {
				// 所选数量大于限购数
				if (goodsPropItem.getLimitNum() < Integer.parseInt(map.get(
						"num").toString())) {
					map1.put("code", 0);
					map1.put("msg", "添加的购物车数量大于限购数");
					return map1;
				}
				// Buy-now always inserts a fresh row flagged isBuyNow 1, checked only against the
				// limit, and never merges it into an existing cart row.
				Shopcart shopcartnow = new Shopcart();
				shopcartnow.setCreateTime(new Date());
				shopcartnow.setGoodsId(Long.parseLong(map.get("goodsId")
						.toString()));
				shopcartnow.setUserId(Long.parseLong(map.get("userId").toString()));
				shopcartnow
						.setNum(Integer.parseInt(map.get("num").toString()));// 购买数量
				shopcartnow.setGoodsPropItemId(Long.parseLong(map.get(
						"goodsPropItemId").toString()));
				shopcartnow.setIsBuyNow(1);
				shopcartDao.insertSelective(shopcartnow);
				map1.put("code", 1);
				map1.put("msg", "添加成功");
				map1.put("value", shopcartnow.getShopcartId());
				return map1;
			}

			// This puts isBuyNow 0 into the caller's own map, which then serves as the lookup
			// parameters, so the caller sees the added key.
			map.put("isBuyNow", 0);
			// 根据商户规格Id和商品Id查询购物车记录
			Shopcart shopcart = shopcartDao.selectByMap(map);
			
			// With no matching row, the requested quantity alone must fit both the limit and the
			// spec item's stock.
			if (shopcart == null) {
				// 所选数量大于限购数
				if (goodsPropItem.getLimitNum() < Integer.parseInt(map.get(
						"num").toString())) {
					map1.put("code", 0);
					map1.put("msg", "添加的购物车数量大于限购数");
					return map1;
				}
				if (goodsPropItem.getStock() < Integer.parseInt(map.get("num")
						.toString())) {
					map1.put("code", 0);
					map1.put("msg", "添加的购物车数量大于库存数");
					return map1;
				}
				shopcart = new Shopcart();
				shopcart.setCreateTime(new Date());
				shopcart.setGoodsId(Long.parseLong(map.get("goodsId")
						.toString()));
				shopcart.setUserId(Long.parseLong(map.get("userId").toString()));
				shopcart.setNum(Integer.parseInt(map.get("num").toString()));// 购买数量
				shopcart.setGoodsPropItemId(Long.parseLong(map.get(
						"goodsPropItemId").toString()));
				shopcart.setIsBuyNow(0);
				shopcartDao.insertSelective(shopcart);
				map1.put("code", 1);
				map1.put("msg", "添加成功");
				map1.put("value", shopcart.getShopcartId());
				return map1;
			} else {				
				// 已删除的
				if (shopcart.getIsDel() == 1) {
					// 所选数量大于限购数
					if (goodsPropItem.getLimitNum() < Integer.parseInt(map.get(
							"num").toString())) {
						map1.put("code", 0);
						map1.put("msg", "添加的购物车数量大于限购数");
						map1.put("value", shopcart.getShopcartId());
						return map1;
					}
					if (goodsPropItem.getStock() < Integer.parseInt(map.get(
							"num").toString())) {
						map1.put("code", 0);
						map1.put("msg", "添加的购物车数量大于库存数");
						map1.put("value", shopcart.getShopcartId());
						return map1;
					}
					// 改为未删除
					shopcart.setIsDel(0);
					// A revived row starts from the requested quantity and drops its old one,
					// which is why the checks above use num alone.
					shopcart.setNum(Integer.parseInt(map.get("num").toString()));// 购买数量
				} else {
					// A live row accumulates. With 3 already in the cart, 2 requested and a limit
					// of 4, 3 + 2 = 5 exceeds 4, so the add is rejected and the row stays
					// unchanged.
					if (goodsPropItem.getLimitNum() < shopcart.getNum()
							+ Integer.parseInt(map.get("num").toString())) {
						map1.put("code", 0);
						map1.put("msg", "添加的购物车数量大于限购数");
						map1.put("value", shopcart.getShopcartId());
						return map1;
					}
					if (goodsPropItem.getStock() < shopcart.getNum()
							+ Integer.parseInt(map.get("num").toString())) {
						map1.put("code", 0);
						map1.put("msg", "添加的购物车数量大于库存数");
						map1.put("value", shopcart.getShopcartId());
						return map1;
					}
					// 购物车数量累加
					shopcart.setNum(shopcart.getNum()
							+ Integer.parseInt(map.get("num").toString()));
				}
				// The revive branch and the accumulate branch both reach this single update and
				// success reply.
				shopcartDao.updateByPrimaryKeySelective(shopcart);
				map1.put("code", 1);
				map1.put("msg", "添加成功");
				map1.put("value", shopcart.getShopcartId());
			}
		} catch (Exception e) {
			// Parse failures or DAO errors inside the try are logged by message only and reported
			// as a generic parameter error with code 0.
			logger.error(e.getMessage());
			map1.put("code", 0);
			map1.put("msg", "请检查参数");

		}
		return map1;
	}

	@Override
	public void delete(Map<String, Object> map) {
		// Soft delete: the matched row is flagged isDel 1 rather than removed, and a missing match
		// is ignored.
		Shopcart shopcart = shopcartDao.selectByMap2(map);
		if (shopcart != null) {
			shopcart.setIsDel(1);
			shopcartDao.updateByPrimaryKeySelective(shopcart);
		}
	}

	@Override
	public void deleteAll(Map<String, Object> map) {
		// Applies the same soft delete to every row the map matches; an empty result does nothing.
		List<Shopcart> shopcartList = shopcartDao.selectByMap3(map);
		for (Shopcart shopcart : shopcartList) {
			if (shopcart != null) {
				shopcart.setIsDel(1);
				shopcartDao.updateByPrimaryKeySelective(shopcart);
			}
		}
	}

	@Override
	public Map<String, Object> updateGoodsNumByCartId(Map<String, Object> map) {
		// Both lookups run before the quantity checks, so a missing shopcartId key throws instead
		// of producing a code 0 reply.
		Shopcart shopcart = shopcartDao.selectByPrimaryKey(Long.valueOf(map
				.get("shopcartId").toString()));
		// The limit here is read from the goods record, not from the spec item that save checks,
		// and no stock comparison is made.
		Integer limitNum = goodsDao.selectByPrimaryKey(shopcart.getGoodsId())
				.getLimitNum();
		Map<String, Object> map1 = new HashMap<String, Object>();
		if (Integer.parseInt(map.get("num").toString()) <= 0) {
			map1.put("code", 0);
			map1.put("msg", "购买数量必须大于0");
			return map1;
		}
		if (limitNum < Integer.parseInt(map.get("num").toString())) {
			map1.put("code", 0);
			map1.put("msg", "添加的购物车数量大于限购数");
			return map1;
		}
		// The update receives the caller's map directly, so its shopcartId and num values drive
		// the write.
		shopcartDao.updateGoodsNumById(map);
		map1.put("code", 1);
		map1.put("msg", "添加成功");
		return map1;
	}

	@Override
	@Transactional
	public IndentVo accountByIds(AddressVo addressVo, OrderDto dto,
			HttpServletRequest request) {
		// The user id comes from UcManager and is added to the query, so only this user's rows are
		// read.
		Long userId = UcManager.getLongUserId();
		Map<String, Object> map = new HashMap<String, Object>();
		IndentVo result = null;
		map.put("ids", addressVo.getIds());
		CacheUser user = userService.getFromCache(userId);
		map.put("userId", userId);
		List<ShopcartVo> shopcartList = shopcartDao.findList(map);
		// An empty selection is reported as rows already turned into an order, because checkout
		// deletes the cart rows it consumes.
		if (shopcartList == null || shopcartList.size() == 0)
			throw new SimpleException("选中商品已生成订单");

		for (ShopcartVo shopcartVo : shopcartList) {
			// A row with zero stock, or with a quantity above its stock, stops the checkout; for
			// example, stock 2 with quantity 3 fails the second test.
			if (shopcartVo.getStockNum() <= 0) {
				throw new SimpleException(shopcartVo.getGoodsName()
						+ "库存已为空，请从新选择！");
			}
			if (shopcartVo.getStockNum() < shopcartVo.getNum()) {
				throw new SimpleException(shopcartVo.getGoodsName()
						+ "的购买数大于库存数，请修改购买数量!");
			}

			// 根据用户信息检查商品是否可以购买
			String city = user.getCity();
			// Regional availability is checked only when the cached user has a non-empty city, and
			// a goods id not found for that city rejects the row.
			if (city != null && !"".equals(city)) {
				GoodsVo goods = goodsDao.findByUserCity(city,
						shopcartVo.getGoodsId());
				if (goods == null) {
					throw new SimpleException(shopcartVo.getGoodsName()
							+ "在当前地区不能购买！");
				}
			}

		}
		Indent indent = null;
		IndentList indentL = null;
		List<IndentList> indentlist = null;
		Date date = new Date();
		List<GoodsPropVo> propList = null;
		
		// V用户折扣
		BigDecimal vipDiscount = (userService.getVipDiscount(userId));
		BigDecimal appDiscount = null;
		// The app discount applies only for order type 1, and only while the system parameter has
		// a value and the current time lies between its begin and end times.
		if (dto.getType() != null && dto.getType().equals(1)) {// 查询app端折扣
			Map<String, Object> map2 = new HashMap<String, Object>();
			SysParam sysParam = sysParamService.getAppDiscount();

			Date now = new Date();
			// 检查app折扣
			if (sysParam != null && sysParam.getValue() != null) {
				// A stored value of 8.5 becomes 8.5 / 10 = 0.85, at two decimals rounded half up,
				// and later multiplies each row's money.
				if (sysParam.getBeginTime().getTime() <= now.getTime()
						&& sysParam.getEndTime().getTime() >= now.getTime()) {
					// 在规定时间内
					appDiscount = BigDecimal.valueOf(Double.valueOf(sysParam.getValue()))
							.divide(BigDecimal.valueOf(10), 2,
									RoundingMode.HALF_UP);
				}
			}
		}
		// This test always passes here, because an empty list has already thrown above.
		if (shopcartList != null && shopcartList.size() > 0) {
			// 商品总价格
			BigDecimal price = BigDecimal.ZERO;
			// 商品总折扣价
			BigDecimal salePrice = BigDecimal.ZERO;
			// 商品总积分
			BigDecimal historyPrice = BigDecimal.ZERO;
			// 商品折扣后总积分
			BigDecimal saleHistoryPrice = BigDecimal.ZERO;
			// 商品数量
			BigDecimal num = BigDecimal.ZERO;
			indentlist = new ArrayList<IndentList>();
			StringBuilder builder = new StringBuilder("商品购买：");
			StringBuilder goodsDetail = new StringBuilder("");
			for (ShopcartVo shopcart : shopcartList) {
				indentL = new IndentList();
				// num holds the current row's quantity, not a running count across rows.
				num = BigDecimal.valueOf(shopcart.getNum());
				// --计算所有价格
				BigDecimal orignMoney = shopcart.getRealPrice().multiply(num);

				BigDecimal salePrice2 = orignMoney;
				// app折扣
				if (appDiscount != null) {
					// The app discount scales money only and leaves points untouched.
					salePrice2 = orignMoney.multiply(appDiscount);
				}

				price = price.add(orignMoney);
				salePrice = salePrice.add(salePrice2);
				// 积分计算
				BigDecimal orgPoint = shopcart.getRealPoints().multiply(num);
				BigDecimal salePoint = orgPoint;
				// V用户减免
				if (vipDiscount != null) {
					// VIP pricing truncates the unit points to an int and rounds the discounted
					// unit before multiplying by quantity. For example, 105 points with discount 9
					// gives round(105 * 0.9) = round(94.5) = 95, and two units give 190.
					salePoint = new BigDecimal(Math.round(shopcart
							.getRealPoints().intValue()
							* vipDiscount.divide(BigDecimal.TEN).doubleValue()))
							.multiply(num);
				}

				historyPrice = historyPrice.add(orgPoint);
				saleHistoryPrice = saleHistoryPrice.add(salePoint);
				// 生成订单数据
				indentL.setCreateTime(date);
				indentL.setGoodsId(shopcart.getGoodsId());
				indentL.setGoodsPhoto(shopcart.getIndexPhoto());
				indentL.setGoodsName(shopcart.getGoodsName());
				indentL.setGoodsNum(shopcart.getNum());
				indentL.setSaleMoney(shopcart.getSalePrice());
				indentL.setMoney(salePrice2);
				indentL.setOriginalPoints(orignMoney);
				indentL.setPoints(salePoint);
				indentL.setOriginalPoints(orgPoint);
				indentL.setGoodsProp(shopcart.getPropItemJson());
				indentlist.add(indentL);
								
				builder.append(shopcart.getGoodsName()).append("、");

				goodsDetail.append(shopcart.getGoodsName()).append(",");			
			}
			// Names are joined with commas, the trailing comma is stripped and the result is cut
			// to 480 characters. The detail text instead drops its last character, which is the
			// trailing separator.
			String goodsName = goodsDetail.toString().replaceAll(",$", "");
			if (goodsName.length() > 480) {
				goodsName = goodsName.substring(0, 480);
			}

			indent = new Indent();
			indent.setBuyerVipId(userService.getVipId(userId));
			indent.setIndentNum(StringUtils.uniqueNo("hle"));
			indent.setCreateTime(date);
			indent.setUpdateTime(date);
			indent.setBuyerId(String.valueOf(userId));
			indent.setBuyerName(user.getNickName());
			indent.setBuyerPhone(user.getLoginName());
			indent.setTotalMoney(price);
			indent.setTotalPoints(historyPrice);
			indent.setPayPoints(saleHistoryPrice);
			indent.setBuyerRemark(dto.getRecord() == null ? "" : dto.getRecord());
			indent.setReceiveName(addressVo.getReceiveName());
			indent.setReceivePhone(addressVo.getPhone());
			indent.setAddressId(addressVo.getAddressId());
			indent.setAddress(addressVo.getProvince() + addressVo.getCity()
					+ addressVo.getCountry() + addressVo.getAddress());
			indent.setExpressMoney(addressVo.getPrice());
			indent.setDetail(builder.toString().substring(0,
					builder.length() - 1));
			indent.setPayType(dto.getPayType());
			indent.setGoodsNames(goodsName);

			// --使用积分支付
			if (!StringUtils.isNullOrEmpty(dto.getUsePoints())
					&& user.getPoints() < indent.getPayPoints().intValue()) {
				// With points payment requested, checkout requires the cached point balance to
				// cover the discounted points total.
				throw new SimpleException("可支付积分不足");
			}
			indent.setPayCoin(BigDecimal.ZERO);
			// Express money is added to the total here and taken back out before the insert, so
			// the stored total covers goods only, while payMoney keeps the express charge.
			indent.setTotalMoney(indent.getTotalMoney().add(indent.getExpressMoney()));
			indent.setPayMoney(salePrice.add(indent.getExpressMoney()));
			// --使用优惠券支付
			if (!StringUtils.isNullOrEmpty(dto.getUseTicket())) {
				// The coupon lookup receives the current amount due, and a null result means the
				// coupon cannot be used for this user and amount.
				CouponEntityVo coupon = couponListDao.findByCouponListId(dto.getUseTicket(), userId, indent.getPayMoney());
				if (coupon == null) {
					throw new SimpleException("该优惠券不能使用");
				}
				indent.setTicketId(coupon.getCouponListId());
				indent.setTicketMoney(coupon.getSubPrice());

				// A coupon larger than the amount due clamps payMoney at zero; for example, 30 due
				// with 50 off leaves 0 to pay.
				BigDecimal afterPrice = indent.getPayMoney().subtract(coupon.getSubPrice());
				if (afterPrice.compareTo(BigDecimal.ZERO) == -1) {
					afterPrice = BigDecimal.ZERO;
				}
				indent.setPayMoney(afterPrice);
			}
			// 使用元宝支付
			if (!StringUtils.isNullOrEmpty(dto.getUseCoin())
					&& user.getCoin() != 0) {
				// Coins are valued with the CoinScale row of id 1; for example, money 1 per 100
				// coins gives 0.01 per coin. This branch runs only when the user's coin balance is
				// non-zero.
				CoinScale coinScale = coinScaleDao.selectByPrimaryKey(1);
				BigDecimal scale = coinScale.getMoney().divide(
						coinScale.getCoin(), MathContext.DECIMAL128);
				BigDecimal userCoin = BigDecimal.valueOf(user.getCoin());
				
				BigDecimal subMoney = scale.multiply(userCoin);
				
				// Take 500 coins worth 5.00. If 3.00 is due, 3.00 / 0.01 = 300 coins pay it all
				// and payMoney becomes 0. If 8.00 is due, all 500 coins are used and 3.00 is left
				// to pay.
				if (indent.getPayMoney().compareTo(subMoney) <= 0) {
					indent.setPayCoin(indent.getPayMoney().divide(scale, 2, RoundingMode.HALF_UP));
					indent.setPayMoney(BigDecimal.ZERO);
				} else {
					indent.setPayMoney(indent.getPayMoney().subtract(subMoney).setScale(2, RoundingMode.HALF_UP));
					indent.setPayCoin(subMoney.divide(scale));
				}
			}	
			
			indent.setTotalMoney(indent.getTotalMoney().subtract(indent.getExpressMoney()));
			indent.setActType(IndentType.GOODS.getIndex());
			
			indentDao.insertSelective(indent);

			result = new IndentVo();
			result.setIndentId(indent.getIndentId());
			result.setIndentNum(indent.getIndentNum());
			result.setCreateTime(indent.getCreateTime());
			result.setExpressMoney(indent.getExpressMoney());
			result.setTotalMoney(indent.getTotalMoney());
			result.setTotalPoints(indent.getTotalPoints());
			result.setPayMoney(indent.getPayMoney());
			result.setPayPoints(indent.getPayPoints());
			result.setPayCoin(indent.getPayCoin());
			// Line items take the order id read after the order insert, so they are stored
			// afterwards in one batch.
			for (IndentList i : indentlist) {
				i.setIndentId(indent.getIndentId());
			}
			indentListDao.insertList(indentlist);
			
			// 删除购物车
			shopcartDao.deleteByIds(map);
			// Cart rows are deleted with the same ids and userId map used to read them. Stock is
			// then updated per goods and per spec item with each row's quantity.
			for (ShopcartVo shopcartVo : shopcartList) {
				goodsDao.updateGoodsNum(shopcartVo.getGoodsId(),
						shopcartVo.getNum());
				goodsDao.updateGoodsNum2(shopcartVo.getGoodsPropItemId(),
						shopcartVo.getNum());
			}

		}
		return result;
	}

	@Override
	public Integer countBuy(Long userId) {
		return shopcartDao.countUserBuy(userId);
	}
}
