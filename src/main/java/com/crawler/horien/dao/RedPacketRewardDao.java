/*
 * MyBatis mapper that lists RedPacketReward rows by active id and updates one reward by id with a
 * number.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.RedPacketReward;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RedPacketRewardDao {

	List<RedPacketReward> getRewardListByActiveId(@Param("id")Integer id);

    void update(@Param("id") Integer id, @Param("num") Integer num);
}
