/*
 * Exposes version-2 lucky-draw endpoints: today's prize-wheel data for the caller, and a paged
 * list of draw records read straight from Redis lists. The records handler has two paths. With any
 * userId it lists the caller's own stored prize entries, already serialized as LuckydrawUserVo.
 * Without one it lists an activity's winner entries and rebuilds each view from the local user
 * cache and the activity's prize list cached in Redis. One Jedis connection is borrowed per
 * request and closed in the finally block.
 */
package com.crawler.horien.controller.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crawler.horien.common.CachePrefix;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.common.cache.LocalUserCacheManager;
import com.crawler.horien.dto.LuckyDto;
import com.crawler.horien.model.Prize;
import com.crawler.horien.service.LuckydrawActivityService;
import com.crawler.horien.vo.LuckydrawUserVo;
import com.crawler.horien.vo.PrizewheelInitialVo;
import com.crawler.redis.utils.RedisManager;
import com.crawler.uc.utils.UcManager;
import com.crawler.utils.DateUtils;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.jedis.Jedis;

@RestController("v2LuckydrawController")
@RequestMapping("v{version}/luckydraw")
@ApiVersion(2.0f)
public class LuckydrawController {

    @Autowired
    private LuckydrawActivityService luckydrawActivityService;

    @RequestMapping(value = "recently", method = RequestMethod.GET)
    @ResponseBody
    public PrizewheelInitialVo recently() {
        // Delegates entirely to the service, keyed by the signed-in user's id.
        return luckydrawActivityService.findByToady(UcManager.getLongUserId());
    }


    /**
     * @param luckdrawActivityId 抽奖活动Id
     * @param userId             用户id
     * @param page               页码
     * @param size               每页条数
     */
    @RequestMapping(value = "/records", method = RequestMethod.GET)
    @ResponseBody
    public ItemsVo records(@RequestParam(value = "page", defaultValue = "1") Integer page,
                           @RequestParam(value = "size", defaultValue = "8") Integer size,
                           @RequestParam(value = "luckdrawActivityId", required = false) Integer luckdrawActivityId,
                           @RequestParam(value = "userId", required = false) Long userId) {

        List<LuckydrawUserVo> list = new ArrayList<LuckydrawUserVo>();
        Jedis jedis = null;
        // Converts a 1-based page into inclusive LRANGE bounds: page 1 with size 8 gives 0..7, and
        // page 3 gives 16..23.
        Integer startIndenx = (page - 1) * size;
        Integer endIndex = page * size - 1;
        try {
            jedis = RedisManager.getJedis();
            if (userId != null) {
                // The key is built from the signed-in user's id, so the userId parameter only
                // chooses this branch and its value is not used.
                List<String> data = jedis.lrange("userPrize:" + UcManager.getLongUserId(), startIndenx, endIndex);
                if (data.size() > 0) {
                    for (String dto : data) {
                        LuckydrawUserVo vo = JSONObject.parseObject(dto, LuckydrawUserVo.class);
                        // Filtering happens after the page is fetched, so a page can hold fewer
                        // than size items even when later entries would match.
                        if (luckdrawActivityId != null && !luckdrawActivityId.equals(vo.getLuckdrawActivityId())) {
                            continue;
                        }
                        list.add(vo);
                    }
                }
            } else {
                // When luckdrawActivityId is also null, the key ends in the text "null".
                List<String> data = jedis.lrange(CachePrefix.LUCKY_USER_BF + luckdrawActivityId, startIndenx, endIndex);
                if (data.size() > 0) {
                    for (String dto : data) {
                        LuckyDto luckyDto = JSON.parseObject(dto, LuckyDto.class);
                        LuckydrawUserVo luckydrawUserVo = null;
                        if (luckyDto != null && luckyDto.getUserId() != null) {
                            CacheUser user = LocalUserCacheManager.get(luckyDto.getUserId());
                            // Entries whose user is missing from the local cache are dropped
                            // rather than shown anonymously.
                            if (user != null) {
                                String cruentTime = luckyDto.getTimeStamp();
                                String time = "";
                                if (luckyDto.getTimeStamp() != null) {
                                    // Expects the timestamp to start with eight digits in year,
                                    // month, day order and reshapes them to yyyy-MM-dd; a null
                                    // timestamp leaves the string empty.
                                    time = cruentTime.substring(0, 4) + "-" + cruentTime.substring(4, 6) + "-" + cruentTime.substring(6, 8);
                                }

                                luckydrawUserVo = new LuckydrawUserVo();
                                // Falls back to the current time when the reshaped string does not
                                // parse to a date.
                                luckydrawUserVo.setCreateTime(DateUtils.toDate(time, "yyyy-MM-dd") == null ? new Date() : DateUtils.toDate(time, "yyyy-MM-dd"));
                                luckydrawUserVo.setLucky(1);

                                luckydrawUserVo.setPortrait(user.getPortrait());
                                luckydrawUserVo.setNickName(user.getNickName());

                                Prize prize = null;
                                // The prize list is fetched and parsed again for every entry, then
                                // matched by prize id compared as int values.
                                String prizeList = jedis.get(CachePrefix.PRIZE_LIST +luckyDto.getLuckdrawActivityId());
                                List<Prize> prizes = JSON.parseArray(prizeList, Prize.class);

                                for (Prize prize2 : prizes) {
                                    if (prize2.getPrizeId().intValue() == luckyDto.getPrizeId().intValue()) {
                                        prize = prize2;
                                        break;
                                    }
                                }
                                // With no matching prize the entry keeps lucky = 1 and gets an
                                // empty name and image; a match takes the prize's own lucky flag.
                                if(prize == null) {
                                    luckydrawUserVo.setPrizeName("");
                                    luckydrawUserVo.setImage("");
                                }else {
                                    luckydrawUserVo.setLucky(prize.getIsLuck());
                                    luckydrawUserVo.setPrizeName(prize.getPrizeName());
                                    luckydrawUserVo.setImage(prize.getImage());
                                }
                                
                                String phone = user.getLoginName();
                                // Masks logins of 11 or more characters: characters 0–2 stay, four
                                // asterisks stand in for characters 3–6, and the rest from index 7
                                // stays; shorter logins are shown unchanged.
                                if (phone != null && phone.length() >= 11) {
                                    phone = phone.substring(0, 3) + "****" + phone.substring(7);
                                }
                                luckydrawUserVo.setPhone(phone);
                                list.add(luckydrawUserVo);
                            }
                        }
                    }

                }
            }
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
        return new ItemsVo(list);
    }
}
