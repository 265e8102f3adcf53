/*
 * MyBatis mapper for RedPacketActive rows: actives by room and date string, a lookup by id, a
 * close by id, and an update taking an int.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.RedPacketActive;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RedPacketActiveDao {

	List<RedPacketActive> getActiveByRoom(@Param("roomId") Integer roomId, @Param("date") String date);

	RedPacketActive getActiveById(@Param("id") Integer id);

    /**
     * Returns an int, which MyBatis fills with the affected-row count when the statement is an
     * update.
     */
    int closeActive(@Param("id") Integer id);

    void update(@Param("i") int i);
}
