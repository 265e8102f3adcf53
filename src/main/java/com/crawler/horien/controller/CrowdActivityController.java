/*
 * Serves the crowdfunding activity endpoints: listing and fetching activities, joining one to
 * create an order, and listing, viewing, receiving and cancelling the caller's crowd orders.
 * Activity rows come from the activity service. Their join counts are then replaced from JSON
 * entries in Redis, keyed by the application-id prefix plus ":crowdActivity:" plus the activity
 * id, when such an entry exists. The caller's id comes from UcManager on each request. It is
 * compared with the order's user id before an order is shown, received or cancelled. Receiving and
 * cancelling change the crowd order state by order number, then apply the matching status to the
 * indent with that number if one is found.
 */
package com.crawler.horien.controller;

import com.alibaba.fastjson.JSON;
import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.dto.CrowdAcitivityDto;
import com.crawler.horien.dto.OrderDto;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.CrowdOrder;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.service.CrowdActivityOrderService;
import com.crawler.horien.service.CrowdActivityService;
import com.crawler.horien.service.IndentService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.CrowdActivityVo;
import com.crawler.horien.vo.CrowdOrderVo;
import com.crawler.horien.vo.IndentVo;
import com.crawler.horien.vo.OrderDetailVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.annotations.ApiVersion;
import com.github.pagehelper.PageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

/**
 * 众筹活动
 */
@RestController
@RequestMapping(value = { "/crowd", "v{version}/crowd" })
@ApiVersion(1.0f)
public class CrowdActivityController {
    @Autowired
    private CrowdActivityService crowdActivityService;
    @Autowired
    private CrowdActivityOrderService crowdActivityOrderService;
    @Autowired
    private IndentService indentService;
    @Autowired
    private UserService userService;


    /**
     * 移动端获取众筹商品列表
     */
    @RequestMapping(value = "/list", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo getList(@RequestBody final SimpleDto dto) {
        // The list is filtered by the caller's city and province, which are read from the local
        // user cache.
        Map<String, Object> map = new HashMap<String, Object>();
        CacheUser user = LocalUserCacheManager.get(UcManager.getLongUserId());
        map.put("city", user.getCity());
        map.put("province", user.getProvince());
        // PageHelper pages the next query run on this thread, so this call must stay directly
        // before findList.
        PageHelper.startPage(dto.getPage(), dto.getSize());
        List<CrowdActivityVo> list = crowdActivityService.findList(map);
        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();
            // Each key under this prefix ends in an activity id, and that suffix is what ties a
            // key to a list row.
            String prefixKey = Constant.APP_ID + ":crowdActivity:";
            // KEYS returns every matching key in one call, and the set is fetched once and reused
            // for every row.
            Set<String> seckillKeys = jedis.keys(prefixKey + "*");
            //redis 里没有参与人数，则从数据库读出赋值
            if (list.size() > 0) {
                for (CrowdActivityVo crowdActivityVo : list) {
                    //说明活动进行中，并且redis有数据
                    if (seckillKeys.size() > 0 && crowdActivityVo.getState() == 1) {
                        for (String key : seckillKeys) {
                            // Integer.valueOf throws if any matching key has a non-numeric suffix,
                            // which aborts the whole list request.
                            String id = key.substring(prefixKey.length());
                            if (Integer.valueOf(id).equals(crowdActivityVo.getCrowdActivityId())) {
                                CrowdAcitivityDto crowdAcitivityDto = JSON.parseObject(jedis.get(key), CrowdAcitivityDto.class);
                                // A null parse result is skipped, so that row keeps its database
                                // count.
                                if (crowdAcitivityDto != null) {
                                    crowdActivityVo.setJoinPerson(crowdAcitivityDto.getJoinPerson());
                                }
                            }
                        }
                    }
                }
            }

        } finally {
            // Runs even if parsing throws, so the connection is always released.
            if (null != jedis) {
                jedis.close();
            }
        }

        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> get(@PathVariable("id") final String id) {
        Map<String, Object> map = new HashMap<String, Object>();

        // A null result yields code 0 with the message rather than an exception.
        CrowdActivityVo vo = crowdActivityService.fingById(id);
        if (vo == null) {
            map.put("code", 0);
            map.put("msg", "没有该活动或活动未开始");
        } else {
            Jedis jedis = null;
            try {
                jedis = RedisManager.getJedis();
                // Reads only this activity's entry, with no state check, so any cached join count
                // overrides the database one.
                CrowdAcitivityDto crowdAcitivityDto = JSON.parseObject(jedis.get(Constant.APP_ID + ":crowdActivity:" + vo.getCrowdActivityId()), CrowdAcitivityDto.class);
                //redis 里没有参与人数，则从数据库读出赋值
                if (crowdAcitivityDto != null) {
                    vo.setJoinPerson(crowdAcitivityDto.getJoinPerson());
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
     * 参与活动接口
     *
     * @param id
     * @param dto
     * @param request
     * @return 含订单号的结果
     */
    @RequestMapping(value = "/join/{id}", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> join(@PathVariable("id") final String id, @RequestBody final OrderDto dto, HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Failures here put code as the string "0", while success puts the integer 1.
        if (dto.getGoodsNum() == null) {
            map.put("code", "0");
            map.put("msg", "商品数量必须大于0");
            return map;
        } else if (StringUtils.isNullOrEmpty(dto.getAddressId())) {
            map.put("code", "0");
            map.put("msg", "未选择收货地址");
            return map;
        }
        // The checks run in order: existence, state 0 (not started), state 2 (ended), full, then
        // points. The first check that fails decides the message.
        CrowdActivityVo vo = crowdActivityService.fingById(id);
        if (vo == null) {
            map.put("code", "0");
            map.put("msg", "众筹商品不存在");
            return map;
        } else if (vo.getState() == 0) {
            map.put("code", "0");
            map.put("msg", "活动尚未开始");
            return map;
        } else if (vo.getState() == 2) {
            map.put("code", "0");
            map.put("msg", "活动已结束");
            return map;
        } else if (Objects.equals(vo.getNeedPerson(), vo.getJoinPerson())) {
            map.put("code", "0");
            map.put("msg", "商品已筹满");
            return map;
        } else if (Double.parseDouble(vo.getScore()) > 0 && StringUtils.isNullOrEmpty(dto.getUsePoints())) {
            map.put("code", "0");
            map.put("msg", "请选择积分支付");
            return map;
        }
        // The order number returned by the order service is sent back in data.
        String indentNum = crowdActivityOrderService.createOrder(vo, dto, request);
        map.put("code", 1);
        map.put("msg", "参与众筹成功");
        map.put("data", indentNum);
        return map;
    }

    /**
     * 众筹记录列表
     */
    @RequestMapping(value = "/record", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo record(@RequestBody final SimpleDto dto) {
        // The pagination set here covers only the findList query below.
        PageHelper.startPage(dto.getPage(), dto.getSize());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", UcManager.getLongUserId());
        // When actState is given it is sent as a string; when it is omitted, the caller's orders
        // in every state are listed.
        if (dto.getActState() != null) {
            map.put("state", dto.getActState() + "");
        }
        List<CrowdOrderVo> list = crowdActivityOrderService.findList(map);
        PageInfo pageInfo = new PageInfo(list);
        return pageInfo;
    }

    /**
     * 众筹订单详情
     */
    @RequestMapping(value = "/order/{id}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> orderDetail(@PathVariable("id") final String id) {
        Map<String, Object> map = new HashMap<String, Object>();

        // The detail is loaded first, and the raw order is fetched only to check its owner.
        OrderDetailVo vo = crowdActivityOrderService.findOrderDetailById(id);
        // The id is parsed as a Long only when a detail was found; a non-numeric id then throws
        // NumberFormatException.
        CrowdOrder order = vo == null ? null : crowdActivityOrderService.findById(Long.valueOf(id));

        // Another user's order gets the same code 0 reply as a missing one. Owner ids are compared
        // as strings.
        if (vo == null || order == null || !UcManager.getLongUserId().toString().equals(order.getUserId().toString())) {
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
     * 用户确认收货
     * 订单状态由待收货变为待评价
     * 订单状态由 1 待收货变为 2 待评价
     *
     * @param num
     */
    @RequestMapping(value = "/receive/{num}", method = RequestMethod.GET)
    @ResponseBody
    public void receive(@PathVariable("num") final String num) {
        Long userId = UcManager.getLongUserId();

        String indentNum = num;

        CrowdOrder order = crowdActivityOrderService.selectByOrderNum(indentNum); //根据订单号查该订单详情

        // Errors here throw SimpleException instead of returning a code map; on success the
        // endpoint returns nothing.
        if (order == null) {
            throw new SimpleException("订单不存在");
        }
        if (!userId.toString().equals(order.getUserId().toString())) {
            throw new SimpleException("不能对他人订单进行收货");
        }
        // Only state 1 moves to 2, and every other state throws. The indent with the same order
        // number is then set to status 3.
        if (order.getState() == 1) {
            crowdActivityOrderService.updateStateByNo(order.getOrderNumber(), 2);
            IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
            if (vo != null) {
                indentService.updateStatus(vo.getIndentId(), 3);
            }
        } else {
            throw new SimpleException("操作失败或已经确认收货");
        }
    }

    /**
     * 用户删除、取消订单
     *
     * @param id 主键
     */
    @RequestMapping(value = "/order/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public void delete(@PathVariable("id") final Long id) {

        Long userId = UcManager.getLongUserId();

        CrowdOrder order = crowdActivityOrderService.findById(id); //根据主键查该订单详情

        if (order == null) {
            throw new SimpleException("订单不存在");
        }
        if (!userId.toString().equals(order.getUserId().toString())) {
            throw new SimpleException("不能对他人订单进行取消");
        }
        // Only states 1 and 2 block cancelling. Any other state, 5 included, is written as 5.
        if (order.getState() == 1 || order.getState() == 2) {
            throw new SimpleException("订单已发货或已收货，不能取消");
        }
        //订单状态变为取消订单
        crowdActivityOrderService.updateStateByNo(order.getOrderNumber(), 5);
        // If no indent has this order number, only the crowd order changes.
        IndentVo vo = indentService.findByIndentNum(order.getOrderNumber());
        if (vo != null) {
            indentService.updateStatus(vo.getIndentId(), 5);
        }
    }
}
