/*
 * Declares persistence for User rows: lookups by several identifiers, inserts and updates, balance
 * changes for coins, points, score and lottery tickets, and VIP updates. Multi-argument methods
 * name each argument with @Param so the bound statement can refer to it, while the no-argument
 * bulk methods hold any row filter in the statement itself.
 */
package com.crawler.horien.dao;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.model.User;
import com.crawler.horien.user.model.Vip;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface UserDao {

      User get(Long memberId);

      User findByLoginName(String loginName);

      void insert(User user);

      Long insertReturnId(User user);

      void update(User user);

      void changePhone(User user);

      void updateEntity(User userFromDb);

      void delete(User memberId);

      List<User> findList(Map<String, Object> obj);

    /**
     * 查询所有用户
     */
      List<User> findAllUser();

      User findByOpenId(@Param(value = "openid") String openid);

      void addUserCoin(@Param(value = "userId") Long userId, @Param(value = "coinNum") Integer coinNum);

      void returnUserPoints(@Param("userId") Long userId, @Param("payPoints") Integer payPoints, @Param("payCoin") Integer payCoin);

      /**
       * userId is a primitive long here and in updateScore, so a null Long from a caller fails on
       * unboxing before the query runs.
       */
      List<User> findListById(@Param(value = "userId") long userId);


      void removeBanSpeaking();

      void updateScore(@Param("costScore") Integer costScore, @Param("userId") long userId);

      void syncToDatabase(CacheUser cacheUser);

      void updateVip(@Param(value = "userId") Long userId, @Param(value = "vip") Vip vip);

      List<User> findVipExpire();

      void decrLotteryTicket(@Param("userId") Long userId, @Param("number") Integer number);

      void resetLotteryTicket();

      List<User> findByBirthMonth();

      /**
       * Returns only user ids, not whole User rows.
       */
      List<Long> getConsumeUserIds(@Param("beginTime") Date beginTime);

      User findByWeapp(@Param(value = "weappOpenId") String openid);

      void clearCredit();
}
