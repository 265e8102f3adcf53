package com.crawler.horien.service;

import com.crawler.horien.dto.LuckyDto;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.model.LuckdrawActivity;
import com.crawler.horien.vo.LuckdrawActivityVo;
import com.crawler.horien.vo.PrizewheelInitialVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;

public interface LuckydrawActivityService {

	/**
	 * 获取当前进行中的
	 * @param dto
	 * @return com.crawler.horien.vo.LuckdrawActivityVo
	 */
	LuckdrawActivityVo findActivity(SimpleDto dto);

	/**
	 * 根据时间获取当天的转盘配置
	 * @param orderId
	 * @return com.crawler.horien.vo.PrizewheelInitialVo
	 */
	PrizewheelInitialVo findByToady(Long orderId);


    void updateStateByTime();


    /**
     * findActivityById takes a String id, while updateCache takes an Integer.
     */
    LuckdrawActivity findActivityById(String id);

    /**
     * 获取一个有效的活动 放到缓存
     * map存放 key   day_luckydrawId(日期_活动ID)    配置json
     * @param date
     * @return java.util.List<com.crawler.horien.vo.LuckdrawActivityVo>
     */
    List<LuckdrawActivityVo> findActivityAll(Date date);

    /**
     * 更新缓存
     * @param id
     * @return void
     */
    void updateCache(Integer id);

	/**
	 * draw takes the caller's IP as a String along with the user, goods and activity ids.
	 */
	Map<String, Object> draw(Long userId,Integer goodsId, Long activityId, String ip);

	/**
	 * 删除逾期的
	 * @return void
	 */
	void deleteOverdueLuckyDraw();

	/**
	 * getRedisLuckyUser takes the activity id as a String and returns nothing.
	 */
	void getRedisLuckyUser(String activityId);

	/**
	 * The Jedis connection comes from the caller and is not opened by this interface.
	 */
	void syncToDatabase(LuckyDto luckyDto,Jedis jedis);

}
