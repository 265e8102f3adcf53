/*
 * Exposes flash-sale activities and their orders to the current user. Activity reads come from
 * SeckillActivityService and are overlaid with live sold counts kept in Redis as JSON under
 * Constant.APP_ID + ":seckill:" + activity id. joinOld and joinT validate a purchase request and
 * hand order creation to the service. The order endpoints list, show, confirm receipt of or cancel
 * orders after checking that the order belongs to the caller. Receipt and cancellation update the
 * flash-sale order state first, then the matching general indent found by the same order number.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.model.SeckillOrder;
import com.crawler.horien.model.User;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.SeckillActivityService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.horien.vo.SeckillActivityVo;
import com.crawler.horien.vo.SeckillOrderVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

/**
 * 秒杀活动
 */
@RestController
@RequestMapping(
        {"/seckill", "v{version}/seckill"}
)
@ApiVersion(value = 1.0f)
public class SeckillActivityController {
    @Autowired
    private SeckillActivityService seckillActivityService;
    @Autowired
    private IndentService indentService;
    @Autowired
    private UserService userService;
    private Logger logger = LoggerFactory.getLogger(SeckillActivityController.class);

    /**
     * @param dto
     * @return com.crawler.horien.model.PageInfo
     * @desc 秒杀列表
     */
    @RequestMapping(value = "/list", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo getList(@RequestBody SimpleDto dto) {
        Map<String, Object> map = new HashMap<>();
        // The activity list is filtered by the caller's city and province taken from the local
        // user cache.
        CacheUser user = LocalUserCacheManager.get(UcManager.getLongUserId());
        map.put("city", user.getCity());
        map.put("province", user.getProvince());
        // startPage is called right before findList so that paging applies to that query and
        // nothing else.
        PageHelper.startPage(dto.getPage(), dto.getSize());
        List<SeckillActivityVo> list = seckillActivityService.findList(map);
        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();
            for (SeckillActivityVo seckillActivityVo : list) {
                // State 1 activities take robCount from the Redis snapshot, skipping the overlay
                // when the key is absent; state 2 activities report robCount equal to goodsCount
                // so they show as fully taken; other states keep the database value.
                if (seckillActivityVo.getState() == 1) {
                    String seckillKey = Constant.APP_ID + ":seckill:" + seckillActivityVo.getSeckillActivityId();
                    String value = jedis.get(seckillKey);
                    logger.info("seckillActivity: {} => {}", seckillKey, value);
                    if (value == null) {
                        continue;
                    }
                    SeckillActivityVo sa = JSON.parseObject(value, SeckillActivityVo.class);
                    seckillActivityVo.setRobCount(sa.getRobCount());
                } else if (seckillActivityVo.getState() == 2) {
                    // 活动已结束
                    seckillActivityVo.setRobCount(seckillActivityVo.getGoodsCount());
                }
            }
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    /**
     * @param id
     * @return java.util.Map<java.lang.String, java.lang.Object>
     * @desc 获取秒杀详情
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> get(@PathVariable("id") String id) {
        Map<String, Object> map = new HashMap<>();
        SeckillActivityVo vo = seckillActivityService.fingById(id);
        if (vo == null) {
            // A lookup that finds nothing answers with code 0 in the map rather than throwing.
            map.put("code", 0);
            map.put("msg", "没有该活动");
        } else {
            Jedis jedis = null;
            try {
                jedis = RedisManager.getJedis();
                // fastjson returns null for a null string, so a missing Redis key leaves the
                // database robCount in place.
                SeckillActivityVo sa = JSON.parseObject(
                        jedis.get(Constant.APP_ID + ":seckill:" + vo.getSeckillActivityId()),
                        SeckillActivityVo.class);
                if (sa != null) {
                    vo.setRobCount(sa.getRobCount());
                }
            } finally {
                if (null != jedis) {
                    jedis.close();
                }
            }

            map.put("code", 1);
            map.put("msg", "成功");
            map.put("data", vo);
        }
        return map;
    }


    /**
     * @param id
     * @param dto
     * @return java.util.Map<java.lang.String, java.lang.Object>
     * @desc 参与秒杀
     */
    @RequestMapping(value = "/join/{id}", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> joinOld(@PathVariable("id") String id, @RequestBody OrderDto dto,
                                       HttpServletRequest request) {
        Map<String, Object> map = new HashMap<>();
        // Checks run in this order and the first failure returns code "0" with a message: quantity
        // present, address chosen, activity found, activity started, quantity within limitNum,
        // activity not ended, stock not sold out, points chosen when a score is charged. Because
        // the limit check precedes the ended check, an ended activity with an excessive quantity
        // reports the limit message.
        if (dto.getGoodsNum() == null) {
            map.put("code", "0");
            map.put("msg", "商品数量必须大于0");
            return map;
        }
        if (StringUtils.isNullOrEmpty(dto.getAddressId())) {
            map.put("code", "0");
            map.put("msg", "未选择收货地址");
            return map;
        }
        SeckillActivityVo vo = seckillActivityService.fingById(id);
        if (vo == null) {
            map.put("code", "0");
            map.put("msg", "商品不存在");
            return map;
        }
        if (vo.getState() == 0) {
            map.put("code", "0");
            map.put("msg", "活动尚未开始");
            return map;
        }
        if (vo.getLimitNum() != null && dto.getGoodsNum() > vo.getLimitNum()) {
            map.put("code", "0");
            map.put("msg", "超过限购数量，限购数量： " + vo.getLimitNum());
            return map;
        }
        if (vo.getState() == 2) {
            map.put("code", "0");
            map.put("msg", "活动已结束");
            return map;
        }
        if (vo.getRobCount() == vo.getGoodsCount()) {
            map.put("code", "0");
            map.put("msg", "商品已秒光");
            return map;
        }
        // score is a numeric string; any positive value requires the request to choose a points
        // payment.
        if (Double.parseDouble(vo.getScore()) > 0 && StringUtils.isNullOrEmpty(dto.getUsePoints())) {
            map.put("code", "0");
            map.put("msg", "请选择积分支付");
            return map;
        }

        // Only after every check passes does the service create the order; the number it returns
        // is sent back as data.
        String indentNum = seckillActivityService.createOrder(vo, dto);
        map.put("code", 1);
        map.put("msg", "参与成功");
        map.put("data", indentNum);
        return map;
    }


    /**
     * 秒杀记录列表
     *
     * @param dto
     * @return
     */
    @RequestMapping(value = "/record", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo record(@RequestBody SimpleDto dto) {
        // Results are only the caller's own orders; the optional actState filter reaches the query
        // as a string.
        PageHelper.startPage(dto.getPage(), dto.getSize());
        Map<String, Object> map = new HashMap<>();
        map.put("userId", UcManager.getLongUserId());
        if (dto.getActState() != null) {
            map.put("state", dto.getActState() + "");
        }
        List<SeckillOrderVo> list = seckillActivityService.findOrderList(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    /**
     * 订单详情
     *
     * @return java.util.Map<java.lang.String, java.lang.Object>
     * @desc 获取订单详情
     */
    @RequestMapping(value = "/order/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> orderDetail(@PathVariable("id") String id) {
        Map<String, Object> map = new HashMap<>();
        OrderDetailVo vo = seckillActivityService.findOrderDetailById(id);
        // The order row is looked up by numeric id only when detail exists; Long.valueOf throws on
        // a non-numeric id at that point.
        SeckillOrder order = vo == null ? null : seckillActivityService.findOrderById(Long.valueOf(id));
        // Missing detail, missing order and another user's order all get the same not-found reply,
        // so the response does not show whether the order exists. User ids are compared as
        // strings.
        if (vo == null || order == null
                || !UcManager.getLongUserId().toString().equals(order.getUserId().toString())) {
            map.put("code", 0);
            map.put("msg", "没有该订单");
        } else {
            map.put("code", 1);
            map.put("msg", "成功");
            map.put("data", vo);
        }
        return map;
    }

    /**
     * @param num
     * @return void
     * @desc 确认收货
     */
    @RequestMapping(value = "/receive/{num}", method = RequestMethod.GET)
    @ResponseBody
    public void receive(@PathVariable("num") String num) {
        Long userId = UcManager.getLongUserId();
        SeckillOrder order = seckillActivityService.selectByOrderNum(num);
        if (order == null) {
            throw new SimpleException("订单不存在");
        }
        // 判断是否自己订单
        if (!userId.toString().equals(order.getUserId().toString())) {
            throw new SimpleException("不能对他人订单进行收货");
        }
        // 订单状态为1时才能收货
        if (order.getState() == 1) {
            seckillActivityService.updateStateByNo(order.getOrderNumber(), 2);
            IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
            if (vo != null) {
                indentService.updateStatus(vo.getIndentId(), 3);
            }
        } else {
            throw new SimpleException("操作失败或已经确认收货");
        }
    }

    /**
     * @param id
     * @return void
     * @desc 通过id取消订单
     */
    @RequestMapping(value = "/order/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public void delete(@PathVariable("id") Long id) {
        Long userId = UcManager.getLongUserId();
        SeckillOrder order = seckillActivityService.findOrderById(id);
        if (order == null) {
            throw new SimpleException("订单不存在");
        }
        // 判断是否自己订单
        if(!userId.toString().equals(order.getUserId().toString())){
            throw new SimpleException("不能对他人订单进行取消");
        }
        // Cancellation is refused in states 1 and 2; any other state moves the flash-sale order to
        // 5 and the linked indent, when found by order number, to status 5.
        if (order.getState() == 1 || order.getState() == 2) {
            throw new SimpleException("订单已发货或已收货，不能取消");
        }
        seckillActivityService.updateStateByNo(order.getOrderNumber(), 5);
        IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
        if (vo != null) {
            indentService.updateStatus(vo.getIndentId(), 5);
        }

    }

    /**
     * @param id
     * @param dto
     * @return java.util.Map
     * @desc 参与秒杀
     */
    @RequestMapping(value = "/joinT/{id}", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> joinT(@PathVariable("id") String id, @RequestBody OrderDto dto,
                                     HttpServletRequest request) {
        String orderNum = "";
        Map<String, Object> map = new HashMap<>();
        if (dto.getGoodsNum() == null) {
            throw new SimpleException("商品数量必须大于0");
        }
        if (StringUtils.isNullOrEmpty(dto.getAddressId())) {
            throw new SimpleException("未选择收货地址");
        }
        // createOrderT receives the full user record along with the activity and request; if the
        // activity is not found, orderNum stays empty and the caller is told the goods are sold
        // out.
        User user = userService.get(UcManager.getLongUserId());
        SeckillActivityVo vo = seckillActivityService.fingById(id);
        if (vo != null) {
            orderNum = seckillActivityService.createOrderT(vo, dto, user);
        }
        // createOrderT's return doubles as a result code: an empty string means sold out, a value
        // starting with "miaosha" is the new order number, and anything else is an error message
        // passed straight to the client.
        if (StringUtils.isNullOrEmpty(orderNum)) {
            throw new SimpleException("商品已秒光");
        }
        if (!orderNum.startsWith("miaosha")) {
            throw new SimpleException(orderNum);
        }
        map.put("code", 1);
        map.put("msg", "参与成功");
        map.put("data", orderNum);
        return map;
    }


    /**
     * @param id
     * @return java.util.Map<java.lang.String, java.lang.Object>
     * @desc 加载秒杀商品数量到Redis
     */
    @RequestMapping(value = "/insertRedis", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> insertRedis(String id) {
        // Delegates to findSeckillGoodsCount with the raw id request parameter and replies with
        // code 1 whenever that call returns.
        seckillActivityService.findSeckillGoodsCount(id);
        Map<String, Object> map = new HashMap<>();
        map.put("code", 1);
        map.put("msg", "成功");
        return map;
    }

}
