/*
 * Serves the signed-in user's shopping cart: listing entries with discounted prices and points,
 * adding, changing quantity, deleting one or several entries, checkout, shipping-price lookup and
 * the cart count. Each endpoint that works on a user's cart takes the user id from
 * UcManager.getLongUserId() and passes it with the request values to ShopcartService in a
 * key-value map. Add, update and both deletes then recount the cart with countBuy and store the
 * count through updateCartNum, but only when the user is in the cache. Checkout and shipping
 * lookup both need shopcartIds and addressId, and both compute shipping with ExpressRuleService
 * first.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.CartDto;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.SysParam;
import com.crawler.horien.service.ExpressRuleService;
import com.crawler.horien.service.ShopcartService;
import com.crawler.horien.service.SysParamService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.AddressVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.ShopcartVo;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@SuppressWarnings("deprecation")
@RestController
@RequestMapping(value = {"/shopcart", "v{version}/shopcart"})
@ApiVersion(value = 1.0f)
@Deprecated
public class ShopcartController {

    @Autowired
    private ShopcartService shopcartService;

    @Autowired
    private ExpressRuleService expressRuleService;

    @Autowired
    private SysParamService sysParamService;

    @Autowired
    private UserService userService;

    /**
     * 查询当前用户的所有购物车
     *
     */
    @RequestMapping(value = "list", method = RequestMethod.GET)
    @ResponseBody
    public List<ShopcartVo> getUserShopcartList(Integer type) {
        // The map filters the query to this user's entries with isBuyNow "0"; the flag is passed
        // as a string, not a number.
        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId();
        map.put("userId", userId);
        map.put("isBuyNow", "0");
        List<ShopcartVo> list = shopcartService.findList(map);
        
        // The ratio is on a scale of ten, so TEN leaves prices unchanged. It is replaced by the
        // app discount only when type is 1, a SysParam exists and the current time lies within
        // beginTime and endTime, both ends included.
        BigDecimal ratio = BigDecimal.TEN;
        if (type != null && type == 1) {
            SysParam sysParam = sysParamService.getAppDiscount();
            if (sysParam != null) {
                Date now = new Date();
                if (now.getTime() >= sysParam.getBeginTime().getTime() && now.getTime() <= sysParam.getEndTime().getTime()) {
                    ratio = new BigDecimal(sysParam.getValue());
                }
            }
        }
        
        // The VIP discount is also on a scale of ten and affects only points; null means points
        // stay as they are.
        BigDecimal vipDiscount = userService.getVipDiscount(userId);
        
        for (ShopcartVo gv : list) {
            int point = gv.getRealPoints().intValue();
            int discountPoint = point;
            if (vipDiscount != null) {
                // Example: 200 points with a VIP discount of 8.5 gives 8.5 / 10 = 0.85, then 200 ×
                // 0.85 = 170.0, which rounds to 170.
                discountPoint = (int) Math.round(point * vipDiscount.divide(BigDecimal.TEN).doubleValue());
            }
            gv.setDiscountPoint(discountPoint);
            // The price uses the app ratio rather than the VIP discount. Example: realPrice 99.9
            // with ratio 8 gives 799.2 / 10 = 79.92, rounded half-up to one decimal as 79.9.
            // Dividing by ten always ends exactly, so this divide needs no rounding mode.
            gv.setDiscountPrice(gv.getRealPrice().multiply(ratio).divide(BigDecimal.valueOf(10L)).setScale(1, BigDecimal.ROUND_HALF_UP));
        }
        return list;
    }

    /**
     * 新增
     *
     */
    @RequestMapping(value = "goods/{id}/{goods_prop_item_id}", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addShopcart(@PathVariable("goods_prop_item_id") String goodsPropItemId,
                                           @PathVariable("id") String id,
                                           @RequestBody CartDto cartDto
    ) {
        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId();
        map.put("userId", userId);
        map.put("goodsId", id);
        map.put("goodsPropItemId", goodsPropItemId);

        // A missing quantity defaults to 1. Zero or a negative quantity is rejected with
        // SimpleException before anything is saved.
        if (cartDto.getNum() == null) {
            cartDto.setNum(1);
        } else if (cartDto.getNum() < 1) {
            throw new SimpleException("\u5546\u54c1\u6570\u91cf\u5fc5\u987b\u5927\u4e8e0");
        }

        map.put("num", cartDto.getNum());
        // buyType is passed through without checking and may be null.
        map.put("buyType", cartDto.getBuyType());

        Map<String, Object> response = shopcartService.save(map);

        // The cached cart count is refreshed only when the user is in the cache. Otherwise nothing
        // is written here, and buy() fills the count later.
        CacheUser user = userService.getFromCache(userId);
        if (user != null) {
            Integer cartNum = shopcartService.countBuy(userId);
            userService.updateCartNum(user, cartNum);
        }

        return response;
    }

    /**
     * 修改数量
     *
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT)
    @ResponseBody
    public Map<String, Object> updateShopcart(@PathVariable("id") String id,
                                              @RequestBody CartDto cartDto) {
        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId();
        map.put("userId", userId);
        map.put("shopcartId", id);
        Integer num = cartDto.getNum();
        // A missing quantity becomes 1, but unlike addShopcart there is no lower-bound check here,
        // so any other value goes to the service as given.
        if (num == null) {
            num = 1;
        }
        map.put("num", num);
        Map<String, Object> response = shopcartService.updateGoodsNumByCartId(map);

        CacheUser user = userService.getFromCache(userId);
        if (user != null) {
            Integer cartNum = shopcartService.countBuy(userId);
            userService.updateCartNum(user, cartNum);
        }

        return response;
    }

    /**
     * 删除
     *
     */
    @RequestMapping(value = "/goods/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public void deleteShopcart(@PathVariable("id") String id) {
        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId();
        map.put("userId", userId);
        // The entry id is sent together with userId, so the service can limit the delete to this
        // user's cart.
        map.put("shopcartId", id);
        shopcartService.delete(map);

        CacheUser user = userService.getFromCache(userId);
        if (user != null) {
            Integer cartNum = shopcartService.countBuy(userId);
            userService.updateCartNum(user, cartNum);
        }
    }

    /**
     * 删除
     *
     */
    @RequestMapping(value = "/goodsall/{ids}", method = RequestMethod.DELETE)
    @ResponseBody
    public void deleteShorcartAll(@PathVariable("ids") String ids) {
        Map<String, Object> map = new HashMap<String, Object>();
        Long userId = UcManager.getLongUserId();
        map.put("userId", userId);
        // The ids arrive as one raw path string, and any splitting happens in the service.
        map.put("shopcartIds", ids);
        shopcartService.deleteAll(map);

        CacheUser user = userService.getFromCache(userId);
        if (user != null) {
            Integer cartNum = shopcartService.countBuy(userId);
            userService.updateCartNum(user, cartNum);
        }
    }

    /**
     * 结算
     */
    @RequestMapping(value = "/account", method = RequestMethod.POST)
    @ResponseBody
    public IndentVo accountToOrder(@RequestBody OrderDto dto, HttpServletRequest request) {
        // A missing or empty shopcartIds or addressId raises the same SimpleException, before any
        // shipping is computed.
        if (StringUtils.isNullOrEmpty(dto.getShopcartIds())) {
            throw new SimpleException("\u7f3a\u5c11\u53c2\u6570");
        }

        if (StringUtils.isNullOrEmpty(dto.getAddressId())) {
            throw new SimpleException("\u7f3a\u5c11\u53c2\u6570");
        }
        // Shipping for the chosen address and cart entries is computed first. The result, the DTO
        // and the request are then handed to accountByIds, which produces the returned IndentVo.
        AddressVo vo = expressRuleService.countExpressMoney(dto.getAddressId(), dto.getShopcartIds());

        return shopcartService.accountByIds(vo, dto, request);
    }

    /**
     * 根据地址查询运费
     */
    @RequestMapping(value = "/expressPrice", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> expressPrice(@RequestBody OrderDto dto) {
        if (StringUtils.isNullOrEmpty(dto.getShopcartIds())) {
            throw new SimpleException("\u7f3a\u5c11\u53c2\u6570");
        }

        if (StringUtils.isNullOrEmpty(dto.getAddressId())) {
            throw new SimpleException("\u7f3a\u5c11\u53c2\u6570");
        }

        // This is the same shipping calculation as checkout, but only its price is returned under
        // "price" and no order is created.
        AddressVo vo = expressRuleService.countExpressMoney(dto.getAddressId(), dto.getShopcartIds());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("price", vo.getPrice());

        return map;
    }

    /**
     *  返回当前购物车和立即购买的数量
     */
    @RequestMapping(value = "/buyNum", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> buy() {

        Map<String, Object> map = new HashMap<>();
        // The count starts at 0, and that 0 is returned when the user is not in the cache.
        Integer count = 0;

        Long userId = UcManager.getLongUserId();
        CacheUser user = userService.getFromCache(userId);

        if (user != null) {
            count = user.getCartNum();
            // A cached user without a stored count is recounted once and the count written back,
            // so later calls can read it from the cache.
            if (count == null) {
                Integer cartNum = shopcartService.countBuy(userId);
                userService.updateCartNum(user, cartNum);
                count = cartNum;
            }
        }

        // The response is built by hand as data plus code 1, unlike the other endpoints here,
        // which return service results directly.
        map.put("data", count);
        map.put("code", 1);

        return map;
    }

}
