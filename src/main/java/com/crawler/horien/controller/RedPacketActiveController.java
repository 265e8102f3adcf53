/*
 * Runs a red-packet rain activity backed by Redis. detailActive checks that the user is in the
 * cache and the activity is running, marks the user as entered, seeds the activity's shared
 * remaining-amount key and pre-generates the user's queue of packet amounts. clickRedPacket then
 * pops one amount per click and deducts it from the shared remaining amount in an optimistic
 * WATCH/MULTI/EXEC loop, recording non-zero wins. totalReward reads a user's recorded sum.
 * detailActive has to run before clickRedPacket for the same activity, since it creates the
 * "total" key and the per-user list.
 */
package com.crawler.horien.controller;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.exception.SimpleException;
import com.crawler.horien.model.RedPacketActive;
import com.crawler.horien.model.RedPacketReward;
import com.crawler.horien.service.RedPacketActiveService;
import com.crawler.horien.service.RedPacketRecordService;
import com.crawler.horien.service.RedPacketRewardService;
import com.crawler.horien.service.UserService;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.waf.annotations.ApiVersion;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

@RestController
@RequestMapping(
        {"/redpacketactive", "v{version}/redpacketactive"}
)
@ApiVersion(value = 1.0f)
public class RedPacketActiveController {
    private static final Logger LOGGER = LoggerFactory.getLogger(RedPacketActiveController.class);
    @Autowired
    private RedPacketActiveService redPacketActiveService;
    @Autowired
    private RedPacketRewardService redPacketRewardService;
    @Autowired
    private RedPacketRecordService redPacketRecordService;
    @Autowired
    private UserService userService;

    /**
     * 得到所有活动
     *
     * @param roomId
     * @return
     */

    @RequestMapping(value = "/activelist", method = RequestMethod.GET)
    public Map<String, Object> getActiveList(@RequestParam("roomId") Integer roomId) {
        Map<String, Object> map = new HashMap<>();
        List<RedPacketActive> list = redPacketActiveService.getActiveByRoom(roomId);
        map.put("list", list);
        return map;
    }

    /**
     * 进入红包活动
     *
     * @param activeId
     * @return
     */
    @RequestMapping(value = "/detailactive", method = RequestMethod
            .GET)
    public Map<String, Object> detailActive(@RequestParam("activeId") Integer activeId) {
        Map<String, Object> map = new HashMap<>();
        Long userId = UcManager.getLongUserId();
        CacheUser user = userService.getFromCache(userId);
        if (user == null) {
            throw new SimpleException("您不是示例商城会员,不能参与红包雨活动");
        }
        RedPacketActive active = redPacketActiveService.getActiveById(activeId);
        if (active.getStatus() == 0) {
            throw new SimpleException("活动还未开始");
        }
        if (active.getStatus() == 2) {
            throw new SimpleException("活动已经结束");
        }
        map.put("active", active);
        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();
            // SETNX returns 0 when the key userId+"active"+activeId already exists, so a user can
            // enter an activity once while that key lives.
            if (jedis.setnx(userId + "active" + activeId, "abc") == 0L) {
                throw new SimpleException("你已经参与过该活动");
            }
            jedis.set(userId + "active" + activeId, "abc");
            // The marker and total keys live three times the activity duration, with the duration
            // floored at one day: a two-hour activity gives 7200 s, raised to 86400 s, for a TTL
            // of 259200 s.
            Long expireTime = (active.getEndTime().getTime() - active.getStartTime().getTime()) / 1000;
            expireTime = expireTime > 24 * 60 * 60 ? expireTime : 24 * 60 * 60;
            jedis.expire(userId + "active" + activeId, expireTime.intValue()*3);
            jedis.expire(userId + "reward", 60 * 60);
            jedis.expire("total" + activeId,  expireTime.intValue()*3);
            // The remaining amount is seeded from limitReward only when absent or empty, so later
            // entrants keep the already-reduced value shared by all users.
            if (jedis.get("total" + activeId) == null || "".equals(jedis.get("total" + activeId))) {
                jedis.set("total" + activeId, active.getLimitReward() + "");
            }
            List<RedPacketReward> list = redPacketRewardService.getRewardListByActiveId(active.getRewardId());
            Map<Integer, BigDecimal> mapTemp = new HashMap<>();
            // Rewards with a non-zero threshold are fixed prizes keyed by packet ordinal: a
            // threshold of 3 means the third packet opened always pays that reward.
            for (RedPacketReward rpr : list) {
                int threshold = rpr.getThreshold();
                if (threshold != 0)
                    mapTemp.put(threshold, rpr.getReward());
            }
            Set<Integer> set = mapTemp.keySet();
            BigDecimal bTotal = new BigDecimal(jedis.get("total" + activeId));
            // When the shared remaining amount has fallen to Constant.BIGDECIMAL or below, the
            // activity is closed in the database and the key reset before the user is turned away.
            if (bTotal.compareTo(Constant.BIGDECIMAL) <= 0) {
                redPacketActiveService.closeActive(activeId);
                jedis.set("total" + activeId, Constant.BIGDECIMAL + "");
                throw new SimpleException("红包已被抢完");
            }
            Integer redPacketTotal = active.getTotal();
            BigDecimal rewardTotal = Constant.BIGDECIMAL;
            BigDecimal limitRewardUser = active.getLimitRewardUser();
            // 预先生成该用户的红包金额队列
            String[] strings = new String[redPacketTotal];
            // Slot i is written at index redPacketTotal - i - 1, filling the array back to front;
            // because LPUSH puts each later argument at the head, the amount generated for i = 0
            // is popped first, so clicks receive amounts in generation order.
            for (int i = 0; i < redPacketTotal; i++) {
                // Once this user's generated amounts reach limitRewardUser, every later packet in
                // the queue is zero.
                if (rewardTotal.compareTo(limitRewardUser) >= 0) {
                    strings[redPacketTotal - i - 1] = "0.00";
                    if (rewardTotal.compareTo(limitRewardUser) > 0) {
                        strings[redPacketTotal - i] = "0.00";
                    }
                    continue;
                }
                if (!set.contains(i + 1)) {
                    // Random draw over the whole reward list: dd is uniform in [0, 100) and
                    // probabilities accumulate until dd falls within the running sum; with
                    // probabilities 30 and 50, dd = 45 picks the second reward and dd above 80
                    // picks none.
                    float f = 0;
                    double dd = Math.random() * 100;
                    for (RedPacketReward rpr : list) {
                        f += rpr.getProbability();
                        if (dd <= f) {
                            BigDecimal reward = rpr.getReward();
                            rewardTotal = rewardTotal.add(reward);
                            strings[redPacketTotal - i - 1] = reward + "";
                            break;
                        }
                    }
                } else {
                    BigDecimal reward = mapTemp.get(i + 1);
                    rewardTotal = rewardTotal.add(reward);
                    strings[redPacketTotal - i - 1] = reward + "";
                }
                // A draw that matched no reward leaves the slot null, which becomes a zero packet.
                if (strings[redPacketTotal - i - 1] == null) {
                    strings[redPacketTotal - i - 1] = "0.00";
                }
            }
            // The queue expires after an hour; clicks after that pop nothing and get no reward.
            jedis.lpush(userId + "reward", strings);
            jedis.expire(userId + "reward", 60 * 60);
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
        return map;
    }

    /**
     * 开红包
     *
     * @param activeId
     * @param roomId
     * @return
     */
    @RequestMapping(value = "/clickredpacket", method = RequestMethod.GET)
    public Map<String, Object> clickRedPacket(@RequestParam(value = "activeId", required = false,
            defaultValue = "0") Integer activeId, @RequestParam(value = "roomId", required = false,
            defaultValue = "0") Integer roomId) {
        Long userId = UcManager.getLongUserId();
        Map<String, Object> map = new HashMap<>();
        Jedis jedis = null;
        try {
            jedis = RedisManager.getJedis();
            BigDecimal rewardTotal = new BigDecimal(jedis.get("total" + activeId));
            // Each click pops the next pre-generated amount; an empty or expired queue yields null
            // and the amount stays Constant.BIGDECIMAL.
            String reward = jedis.lpop(userId + "reward");
            BigDecimal newReward = Constant.BIGDECIMAL;
            if (reward != null) {
                newReward = new BigDecimal(reward);
            }
            BigDecimal queued = newReward;
            // Optimistic update of the shared remaining amount: WATCH the key, grant the smaller
            // of the queued amount and what is left, then write the reduced total in MULTI/EXEC. A
            // null or empty EXEC result means another client changed the key, so the loop rereads
            // and retries. Example: 5.00 left and 8.00 queued grants 5.00 and leaves 0.00.
            while (true) {
                jedis.watch("total" + activeId);
                rewardTotal = new BigDecimal(jedis.get("total" + activeId));
                newReward = rewardTotal.compareTo(queued) < 0 ? rewardTotal : queued;
                // Nothing to grant, so the watch is dropped and no write happens.
                if (newReward.compareTo(Constant.BIGDECIMAL) <= 0) {
                    jedis.unwatch();
                    break;
                }
                Transaction transaction = jedis.multi();
                transaction.set("total" + activeId, rewardTotal.subtract(newReward) + "");
                List<Object> result = transaction.exec();
                if (result != null && !result.isEmpty()) {
                    break;
                }
            }
            map.put("reward", newReward);
            //红包不为0则添加进去
            if (newReward.compareTo(Constant.BIGDECIMAL) > 0) {
                // The record goes to the service as a preformatted value tuple: amount, quoted
                // timestamp from Constant.SDF, activeId, roomId and userId, in that order.
                String s = "(" + newReward + ",\"" + Constant.SDF.format(new Date()) + "\"," + activeId + "," +
                        roomId
                        + "," + userId + ")";
                redPacketRecordService.insert(s);
            }
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
        return map;
    }

    /**
     * 获取总奖励
     *
     * @param activeId
     * @return
     */
    @Transactional
    @RequestMapping(value = "/totalreward", method = RequestMethod.GET)
    public Map<String, Object> totalReward(@RequestParam("activeId") Integer activeId) {
        Long userId = UcManager.getLongUserId();
        Map<String, Object> map = new HashMap<>();
        String rewardTotal = redPacketRecordService.getRewardTotal(userId, activeId);
        // A user with no recorded wins gets Constant.BIGDECIMAL instead of null.
        BigDecimal bigDecimal = null == rewardTotal ? Constant.BIGDECIMAL : new BigDecimal(rewardTotal);
        map.put("totalReward", bigDecimal);
        return map;
    }


}
