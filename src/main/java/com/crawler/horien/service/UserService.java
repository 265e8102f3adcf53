package com.crawler.horien.service;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dto.user.ImproveDto;
import com.crawler.horien.model.User;
import com.crawler.horien.user.model.Vip;
import com.crawler.horien.vo.WalletVo;

import java.math.BigDecimal;
import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * User lookups, cache access and updates. The Jedis overloads of getFromCache and saveToCache let
 * the caller pass in its own connection.
 */
public interface UserService {
    /**
     * 获得一个用户
     * @param userId
     * @return
     */
    User get(Long userId);

    /**
     * 获取缓存数据
     * @param userId
     * @return
     */
    CacheUser getFromCache(Long userId);

    /**
     * 获得钱包信息
     * @param userId
     * @return
     */
    WalletVo getWallet(Long userId);

    /**
     * 添加的缓存
      * @param user
     */
    void saveToCache(CacheUser user);

    /**
     * 获取缓存数据
     * @param userId
     * @param jedis
     * @return
     */
    CacheUser getFromCache(Long userId, Jedis jedis);
    /**
     * 添加的缓存
     * @param user
     * @param jedis
     */
    void saveToCache(CacheUser user, Jedis jedis);

    /**
     * Looks up a user by login name. exists checks the same username.
     */
    User findByLoginName(String username);

    /**
     * 删除账号
     * @param user
     */
    void delete(User user);

    /**
     * 注册用户
     * @param user
     */
    void register(User user);

    /**
     * 判断用户是否存在
     * @param username
     * @return
     */
    boolean exists(String username);

    /**
     * 修改用户
     * @param user
     */
    void update(User user);

    /**
     * 更新最后登录时间
     * @param userId
     */
    void updateLastLogin(Long userId);

    /**
     * 修改用户
     * @param user
     */
    void updateEntity(User user);

    /**
     * Looks up a user by openid. findByWeapp also takes an openId.
     */
    User findUserByOpenid(String openid);

    /**
     * Unlike register, this returns the new user's id as a Long.
     */
    Long insert(User user);

    /**
     * Takes a primitive long, so a null id cannot be passed.
     */
    List<User> findListById(long userId);
    /**
     * 获取所有正常用户
     * @return
     */
    List<User> findAll();

    void removeBanSpeaking();

    /**
     * 发送用户优惠券信息
     * @param userId
     */
    void sendUserCoupon(Long userId);

    /**
     * 更新心币
     * @param user
     */
    void updateCoin(CacheUser user, int coin);

    /**
     * 更新购物车数量
     * @param user
     */
    void updateCartNum(CacheUser user, int cartNum);

    /**
     * 改变用户的VIP等级
     * @param userId
     */
    void updateVip(Long userId, Integer levelId, Vip vip);

    /**
     * 将缓存的用户信息更新到数据库
     * @param user
     */
    void syncToDatabase(CacheUser user);

    /**
     * 同步所有校验未通过的用户的手机号码
     */
    void syncChangeMobile();

    /**
     * 消费事件
     * @param userId
     */
    void onConsumeListener(Long userId);

    /**
     * 升级为VIP
     * @param improveDto
     */
    Vip improve(ImproveDto improveDto);

    /**
     * 处理过期的VIP
     */
    void dealVipExpire();

    /**
     * 减少彩票卷
     * @param userId
     * @param count
     */
    void decrLotteryTicket(long userId, int count);


    /**
     * The discount can be looked up by user id, or from an already cached user with the overload
     * below.
     */
    BigDecimal getVipDiscount(Long userId);

    BigDecimal getVipDiscount(CacheUser cacheUser);

    Integer getVipId(Long userId);

    /**
     * 重置彩票
     */
    void resetLotteryTicket();

    /**
     * 发送生日券
     */
    void sendBirthdayCoupon();

    /**
     * 检查消费任务校验
     */
    void checkConsume();

    User findByWeapp(String openId);

    void clearCredit();

    void clearSignAgreement();

    void checkSignAgreement();
}
