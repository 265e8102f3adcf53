/*
 * Shopping-cart endpoints under v{version}/carts for the UcManager user: list cart lines, add
 * items or change their quantity, delete in bulk, compute postage, build the settlement view and
 * place an order. Adding, updating and deleting each end by recounting the cart with countBuy and
 * writing that number into the cached user, which total then reads, filling it on first use when
 * it is still null. Listing and settling pass every line through discount, which sets
 * discountPoint from the member discount and discountPrice from an app discount ratio; settle then
 * sums those figures into totals.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.CartDto;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.Address;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.AddressService;
import com.crawler.horien.service.CoinScaleService;
import com.crawler.horien.service.ExpressRuleService;
import com.crawler.horien.service.ShopcartService;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.AddressVo;
import com.crawler.horien.vo.CartSettleVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.ShopcartVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.RequestUtils;
import com.crawler.utils.StringUtils;
import com.crawler.vo.ObjectVo;
import com.crawler.waf.annotations.ApiVersion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 购物车控制层
 */
@RestController
@RequestMapping(value="v{version}/carts")
@ApiVersion(2.0f)
public class CartController
{
	@Autowired
	private ShopcartService shopcartService;
	@Autowired
	private ExpressRuleService expressRuleService;
	@Autowired
	private SysParamService sysParamService;
	@Autowired
	private UserService userService;
	@Autowired
	private AddressService addressService;
	@Autowired
	private CoinScaleService coinScaleService;

	/**
	 * 购物车列表
	 * @param type
	 * @return
	 */
	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public List<ShopcartVo> findList(Integer type)
	{
		Map<String, Object> map = new HashMap<>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		// Lines are selected by user id plus an isBuyNow value of the string "0", so the list
		// holds only lines carrying that flag value.
		map.put("isBuyNow", "0");
		List<ShopcartVo> list = shopcartService.findList(map);
		discount(list, type, userId);
		return list;
	}

	/**
	 * 保存购物车(直接购买)
	 * @param dto
	 * @return
	 */
	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> add(@RequestBody CartDto dto){
		Map<String, Object> map = new HashMap<>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		map.put("goodsId", dto.getGoodsId());
		map.put("goodsPropItemId", dto.getSkuId());
		// A missing quantity defaults to 1; zero or a negative number is refused before anything
		// is saved.
		if(dto.getNum() == null) {
			dto.setNum(1);
		}
		else if(dto.getNum() < 1) {
			throw new SimpleException("商品数量必须大于0");
		}

		map.put("num", dto.getNum());
		map.put("buyType", dto.getBuyType());
		Map<String, Object> response = shopcartService.save(map);
		// The cart count lives on the cached user and is refreshed only when that user is in the
		// cache; for a user not cached, total keeps returning 0.
		CacheUser user = userService.getFromCache(userId);
		if(user != null) {
			Integer cartNum = shopcartService.countBuy(userId);
			userService.updateCartNum(user, cartNum);
		}
		return response;
	}

	/**
	 * 更新购物车中的商品数量
	 * @param dto
	 * @return
	 */
	@RequestMapping(value = "/num", method = RequestMethod.PUT)
	@ResponseBody
	public Map<String, Object> updateNum(@RequestBody CartDto dto)
	{
		Map<String, Object> map = new HashMap<>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		map.put("shopcartId", dto.getId());
		Integer num = dto.getNum();
		// A null quantity becomes 1; any other value is passed to the service as sent.
		if(num == null) {
			num = 1;
		}
		map.put("num", num);
		Map<String, Object> response = shopcartService.updateGoodsNumByCartId(map);
		CacheUser user = userService.getFromCache(userId);
		if(user != null) {
			Integer cartNum = shopcartService.countBuy(userId);
			userService.updateCartNum(user, cartNum);
		}
		return response;
	}

	/**
	 * 批量删除
	 * @param ids
	 */
	@RequestMapping(method = RequestMethod.DELETE)
	@ResponseBody
	public void batchDelete(@RequestParam("ids") String ids)
	{
		Map<String, Object> map = new HashMap<>();
		Long userId = UcManager.getLongUserId();
		map.put("userId", userId);
		// The ids string is passed on unsplit, so its format is whatever deleteAll expects.
		map.put("shopcartIds", ids);
		shopcartService.deleteAll(map);
		CacheUser user = userService.getFromCache(userId);
		if(user != null) {
			Integer cartNum = shopcartService.countBuy(userId);
			userService.updateCartNum(user, cartNum);
		}
	}

	/**
	 * 结算
	 * @param dto
	 * @return
	 */
	@RequestMapping(value = "/order", method = RequestMethod.POST)
	@ResponseBody
	public IndentVo order(@RequestBody OrderDto dto, HttpServletRequest request)
	{
		// Both the cart line ids and the address id must be present; postage for that address and
		// those lines is computed first and handed with the order data to accountByIds.
		if(StringUtils.isNullOrEmpty(dto.getShopcartIds())) {
			throw new SimpleException("缺少参数");
		}
		if(StringUtils.isNullOrEmpty(dto.getAddressId())) {
			throw new SimpleException("缺少参数");
		}

		AddressVo vo = expressRuleService.countExpressMoney(dto.getAddressId(), dto.getShopcartIds());
		IndentVo indent = shopcartService.accountByIds(vo, dto, request);
		return indent;
	}

	/**
	 * 购物车商品运费
	 * @param dto
	 * @return
	 */
	@RequestMapping(value = "/postage", method = RequestMethod.POST)
	@ResponseBody
	public ObjectVo postage(@RequestBody OrderDto dto){
		if(StringUtils.isNullOrEmpty(dto.getShopcartIds())) {
			throw new SimpleException("缺少参数");
		}
		if(StringUtils.isNullOrEmpty(dto.getAddressId())) {
			throw new SimpleException("缺少参数");
		}
		// Same checks and postage computation as order, but only the computed price is returned.
		AddressVo vo = expressRuleService.countExpressMoney(dto.getAddressId(), dto.getShopcartIds());
		return ObjectVo.from(vo.getPrice());
	}

	/**
	 * 购物车数量
	 * @return
	 */
	@RequestMapping(value = "/total", method = RequestMethod.GET)
	@ResponseBody
	public ObjectVo total(){
		// Starts at 0, which is returned when the user is not cached; a cached user without a
		// count gets it computed and stored once, and later calls return the cached value.
		Integer count = 0;
		Long userId = UcManager.getLongUserId();
		CacheUser user = userService.getFromCache(userId);
		if(user != null) {
			count = user.getCartNum();
			if(count == null) {
				Integer cartNum = shopcartService.countBuy(userId);
				userService.updateCartNum(user, cartNum);
				count = cartNum;
			}
		}
		return ObjectVo.from(count);
	}

	/**
	 * 结算
	 * @return
	 */
	@RequestMapping(value = "/settle", method = RequestMethod.GET)
	@ResponseBody
	public CartSettleVo settle(@RequestParam("ids") String ids) {
		// The discount type is read from the request through RequestUtils and decides, inside
		// discount, whether the app discount ratio applies.
		Integer type = RequestUtils.getDiscountType();

		Long userId = UcManager.getLongUserId();
		CartSettleVo cartSettleVo = new CartSettleVo();

		// 默认地址
		Address address = addressService.getDefaultFromCache(userId);

		// 用户积分及业务积分
		CacheUser user = userService.getFromCache(userId);
		cartSettleVo.setAddress(address);
		if(user != null) {
			cartSettleVo.setUserPoints(user.getPoints().intValue());
			cartSettleVo.setUserCoins(user.getCoin());
		}

		// 积分兑换业务积分计算
		BigDecimal coinScale = coinScaleService.getScale();

		// 最大金额
		BigDecimal exchargeMoney = user == null ? BigDecimal.ZERO : coinScale.multiply(BigDecimal.valueOf(user.getCoin())).setScale(0, RoundingMode.DOWN);
		cartSettleVo.setCoinScale(coinScale);
		cartSettleVo.setExchargeMoney(exchargeMoney);

		// Example: coinScale 0.1 and 1234 coins give 123.4, rounded down to exchargeMoney 123,
		// then maxExchangeCoin 123 / 0.1 = 1230, so only coins that make up a whole money unit
		// count. A scale of zero or less skips the division and leaves 0.
		Integer maxExchangeCoin = 0;
		if(coinScale.compareTo(BigDecimal.ZERO) > 0){
			maxExchangeCoin = exchargeMoney.divide(coinScale, 0, RoundingMode.UP).intValue();
		}
		cartSettleVo.setMaxExchangeCoin(maxExchangeCoin);

		// Lines are loaded from the ids string and then discounted with this user's member
		// discount, the same way findList does.
		List<ShopcartVo> list = shopcartService.findList(ids);
		discount(list, type, userId);

		BigDecimal postage = BigDecimal.ZERO;
		// Postage is computed only when there is a default address and at least one line;
		// otherwise it stays zero.
		if(address != null && list != null && list.size() > 0){
			postage = expressRuleService.compute(address, list);
		}

		// 统计总金额
		BigDecimal totalMoney = BigDecimal.ZERO;
		int totalPoints = 0;
		// Each line adds its discounted unit price and discounted points times its quantity, e.g.
		// 79.9 x 2 = 159.8 and 143 x 2 = 286 points.
		for(ShopcartVo vo : list){
			totalMoney = totalMoney.add(vo.getDiscountPrice().multiply(BigDecimal.valueOf(vo.getNum())));
			totalPoints += vo.getDiscountPoint() * vo.getNum();
		}
		cartSettleVo.setPostage(postage);
		cartSettleVo.setTotalMoney(totalMoney);
		cartSettleVo.setTotalPoints(totalPoints);
		cartSettleVo.setItems(list);
		return cartSettleVo;
	}

	/**
	 * Returns a ratio out of ten, so TEN means full price. Only type 1 looks up the app discount
	 * parameter, and its value is used only while the current time lies strictly between its begin
	 * and end times; a missing parameter, a time outside that window or any other type keeps TEN.
	 */
	private BigDecimal getDiscountRatio(Integer type){
		BigDecimal ratio = BigDecimal.TEN;
		if(type != null && type == 1){
			SysParam sysParam = sysParamService.getAppDiscount();
			if(sysParam == null){
				return ratio;
			}

			Date now = new Date();
			if(now.after(sysParam.getBeginTime()) && now.before(sysParam.getEndTime())){
				ratio = new BigDecimal(sysParam.getValue());
			}
			return ratio;
		}
		return ratio;
	}

	/**
	 * 计算折扣
	 * @param list
	 * @param type
	 */
	private void discount(List<ShopcartVo> list, Integer type, Long userId){
		// The ratio and member discount are fetched once per call and applied to each line in
		// place, so callers see the changed ShopcartVo objects. Price example: realPrice 99.9 with
		// ratio 8 gives 799.2 / 10 = 79.92, and setScale(1, 4), where 4 is BigDecimal's
		// ROUND_HALF_UP, yields 79.9.
		BigDecimal ratio = getDiscountRatio(type);
		// 获取会员折扣
		BigDecimal vipDiscount = userService.getVipDiscount(userId);
		for(ShopcartVo gv : list){

			int point = gv.getRealPoints().intValue();

			// 会员折扣后积分
			int discountPoint = point;
			if(vipDiscount != null){
				// The member discount is also out of ten: 150 points with 9.5 give 150 x 0.95 =
				// 142.5, which Math.round turns into 143; a null discount leaves the points
				// unchanged.
				discountPoint = (int) Math.round(point * vipDiscount.divide(BigDecimal.TEN).doubleValue());
			}
			gv.setDiscountPoint(discountPoint);

			// 折扣后金额
			gv.setDiscountPrice(gv.getRealPrice().multiply(ratio).divide(BigDecimal.valueOf(10)).setScale(1, 4));
		}
	}
}
