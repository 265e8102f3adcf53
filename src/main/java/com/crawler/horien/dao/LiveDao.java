/*
 * MyBatis mapper for Live rows: a filtered and paged list, a lookup by id, a live-status update
 * and a check-code read.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Live;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface LiveDao {
    List<Live> getList(@Param("name") String name, @Param("startTime") String startTime, @Param("endTime") String endTime, @Param("liveStatus") Integer liveStatus, @Param("status") Integer status, @Param("pageNo") Integer pageNo, @Param("pageSize") Integer pageSize, @Param("showSecret") Boolean showSecret);

    Live selectByPrimaryKey(@Param("id") Integer id);

    void update(@Param("id") Integer id, @Param("liveStatus") Integer liveStatus);

    String getCheckCode(@Param("id") Integer id);
}
