/*
 * Reads shop activities and pays sharers coins as a consumer moves through an activity's share,
 * receive and consume steps. reward first takes a Redis lock keyed by activity, consumer and
 * reward. It then finds or creates the assignment record for that consumer under the activity's
 * template and shop, pays coins through CoinRecordService, and saves the step, coin total, status
 * and expiry. rewardChecker separately pays the staff user who redeemed a card. CardServiceImpl
 * calls reward after inserting or redeeming a card, and calls rewardChecker after redeeming.
 */
package com.crawler.horien.shop.service.impl;

import com.crawler.horien.common.Constant;
import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.enums.ShopActivityReward;
import com.crawler.horien.service.CoinRecordService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.shop.dao.ShopActivityDao;
import com.crawler.horien.shop.model.ShopActivity;
import com.crawler.horien.shop.model.ShopActivityAssignment;
import com.crawler.horien.shop.service.ShopActivityAssignmentService;
import com.crawler.horien.shop.service.ShopActivityService;
import com.crawler.mybatis.Page;
import com.crawler.redis.utils.RedisManager;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ShopActivity service implement.
 */
@Service
public class ShopActivityServiceImpl implements ShopActivityService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    private ShopActivityDao shopActivityDao;

    @Autowired
    private CoinRecordService coinRecordService;

    @Autowired
    private UserService userService;

    /**
     * Holds the assignment records that carry each consumer's step, coin total, status and expiry.
     */
    @Autowired
    private ShopActivityAssignmentService assignmentService;

    @Override
    public Page<ShopActivity> findPage(Page<ShopActivity> page, Integer shopId, Integer status) {
        // The page is passed to the DAO and returned with its items set.
        List<ShopActivity> items = shopActivityDao.findPage(page, shopId, status);
        page.setItems(items);
        return page;
    }

    @Override
    public List<ShopActivity> findList(Integer shopId, Integer status) {
        return shopActivityDao.findList(shopId, status);
    }

    @Override
    public ShopActivity get(Integer id) {
        return shopActivityDao.get(id);
    }

    @Transactional
    @Override
    public void reward(ShopActivity shopActivity, Long consumerId, Long sharerUserId, ShopActivityReward reward,
                       Date expiredTime) {
        // Passes a null openId, so this overload does nothing unless consumerId is set.
        reward(shopActivity, consumerId, null, sharerUserId, reward, expiredTime);
    }

    @Transactional
    @Override
    public void reward(ShopActivity shopActivity, Long consumerId, String openId, Long sharerUserId,
                       ShopActivityReward reward, Date expiredTime) {
        // Without a consumer id, only a SHARE reward identified by an open id goes on. For
        // example, a null consumerId with an open id and a RECEIVE reward returns at once.
        if (consumerId == null && (openId == null || !ShopActivityReward.SHARE.equals(reward))) {
            return;
        }
        if (reward == null) {
            return;
        }
        if (shopActivity == null) {
            return;
        }
        if (!shopActivity.hasReward()) {
            return;
        }
        // An ended activity is logged and skipped, not thrown, so a card redemption that calls
        // this still completes.
        if (shopActivity.getEndTime() != null && shopActivity.getEndTime().before(new Date())) {
            logger.error("门店活动已结束");
            return;
        }
        // 获取唯一token
        String cid = consumerId == null ? openId : String.valueOf(consumerId);
        // The key joins activity, consumer id (or openId) and reward value with "@", for
        // example "12@345@2". The same reward for a consumer shares one lock, whoever the sharer is.
        String uk = (shopActivity.getId() + "@" + cid + "@" + reward.getValue());
        // The application id prefix keeps the lock keys of different applications apart.
        String lockKey = Constant.APP_ID + ":shop:activity:reward:" + uk;
        // 分布式锁，防止重复提交
        if (RedisManager.tryLock(lockKey, 60)) {
            try {
                boolean isNew = false;
                Integer activityId = shopActivity.getId();
                // 根据消费者账号获取任务
                ShopActivityAssignment assignment = null;
                // The lookup goes by template and shop rather than activity id, so the progress
                // record is found by the activity's template and shop.
                if (consumerId != null) {
                    assignment = assignmentService.findByTemplateId(shopActivity.getTemplateId(), shopActivity.getShopId(), consumerId);
                }
                // 根据openId获取任务
                if (assignment == null && openId != null) {
                    assignment = assignmentService.findByTemplateAndOpenId(shopActivity.getTemplateId(), shopActivity.getShopId(), openId);
                    // A record that an open id started gets its consumer id filled in once the
                    // same person arrives with a consumer id.
                    if (assignment != null && assignment.getConsumerId() == null && consumerId != null) {
                        assignment.setConsumerId(consumerId);
                        assignmentService.update(assignment);
                    }
                }
                // 若新增任务，必须由分享来启动 sharerUserId必须存在
                if (assignment == null) {
                    // Only a shared link can start a new record. Returning here still releases the
                    // lock in the finally block.
                    if (sharerUserId == null) {
                        return;
                    }
                    isNew = true;
                    assignment = new ShopActivityAssignment();
                    assignment.setStatus(0);
                    assignment.setActivityId(activityId);
                    assignment.setConsumerId(consumerId);
                    assignment.setOpenId(openId);
                    assignment.setSharerUserId(sharerUserId);
                    assignment.setShopId(shopActivity.getShopId());
                    assignment.setTemplateId(shopActivity.getTemplateId());
                } else if (assignment.getStep() >= reward.getStep()) {
                    logger.info("当前任务阶段已完成");
                    return;
                }
                // 检查有效期
                if (assignment.getExpiredTime() != null && assignment.getExpiredTime().before(new Date())) {
                    logger.info("当前任务已经过期");
                    return;
                }
                // Coins go to the sharer, not the consumer. A sharer missing from the cache ends
                // the call with nothing saved.
                CacheUser user = userService.getFromCache(sharerUserId);
                if (user == null) {
                    return;
                }
                // 首次领取时给分享人发放分享奖励金币
                if (isNew && ShopActivityReward.RECEIVE.equals(reward)
                        && shopActivity.getShareRewardCoin() > 0) {
                    // A record first created by RECEIVE also pays the share coins, because the
                    // share step was never recorded for it.
                    coinRecordService.add(user, shopActivity.getShareRewardCoin(),
                            5, reward.getName());
                }
                int coin = 0;
                if (ShopActivityReward.SHARE.equals(reward)
                        && shopActivity.getShareRewardCoin() > 0) {
                    // 分享奖励
                    coinRecordService.add(user, shopActivity.getShareRewardCoin(),
                            5, reward.getName());
                    // coin holds the total paid to the sharer for this record.
                    coin = shopActivity.getShareRewardCoin();
                    // 记录任务过期时间
                    assignment.setExpiredTime(expiredTime);
                } else if (ShopActivityReward.RECEIVE.equals(reward)
                        && shopActivity.getReceivedRewardCoin() > 0) {
                    // 领取奖励
                    coinRecordService.add(user, shopActivity.getReceivedRewardCoin(),
                            5, reward.getName());
                    // 累加金额
                    coin = shopActivity.getShareRewardCoin() + shopActivity.getReceivedRewardCoin();
                    // 分享人变更时只计领取奖励并记录新的分享人
                    if (!assignment.getSharerUserId().equals(sharerUserId)) {
                        // For example, with 10 share coins and 5 receive coins the total is
                        // normally 15, but only 5 when the record's sharer differs from this
                        // call's sharer.
                        coin = shopActivity.getReceivedRewardCoin();
                        assignment.setSharerUserId(sharerUserId);
                    }
                    // 记录任务过期时间
                    assignment.setExpiredTime(expiredTime);
                } else if (ShopActivityReward.CONSUME.equals(reward)
                        && shopActivity.getConsumedRewardCoin() > 0) {
                    // 消费奖励
                    coinRecordService.add(user, shopActivity.getConsumedRewardCoin(),
                            5, reward.getName());
                    // 累加金额
                    coin = (isNew ? 0 : assignment.getCoin()) + shopActivity.getConsumedRewardCoin();
                    // 任务完成
                    assignment.setStatus(1);
                }
                // For CONSUME on an existing record holding 15 with 20 consume coins, coin becomes
                // 35. An existing record whose reward paid nothing keeps its stored coin, while a
                // new record always gets a value, possibly 0.
                if (coin > 0 || isNew) {
                    assignment.setCoin(coin);
                }
                // The step advances even when this reward paid no coins.
                assignment.setStep(reward.getStep());
                // 没有优惠券可领取，任务完成
                if (shopActivity.getCardStatus() == 0) {
                    assignment.setStatus(1);
                }
                // New records are inserted and found ones updated, both inside the lock.
                if (isNew) {
                    assignmentService.insert(assignment);
                } else {
                    assignmentService.update(assignment);
                }
            } finally {
                // 释放锁
                RedisManager.unlock(lockKey);
            }
        }
    }

    @Transactional
    @Override
    public void rewardChecker(Long checkUserId, ShopActivity activity) {
        // Each missing input, a non-positive checker reward, or a checker missing from the cache
        // returns silently, so the redemption that called this is not affected.
        if (checkUserId == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (activity.getCheckerRewardCoin() <= 0) {
            return;
        }
        // The coins go to the staff user who redeemed the card, not to the sharer.
        CacheUser user = userService.getFromCache(checkUserId);
        if (user == null) {
            return;
        }
        coinRecordService.add(user, activity.getCheckerRewardCoin(),
                5, ShopActivityReward.CHECK.getName());
    }
}
