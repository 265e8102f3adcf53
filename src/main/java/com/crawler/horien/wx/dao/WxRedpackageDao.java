/*
 * MyBatis mapper for red packet records: lookup by id or by target type and id, insert, update,
 * delete, and a list of unreceived records.
 */
package com.crawler.horien.wx.dao;

import com.crawler.horien.wx.model.WxRedpackage;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WxRedpackageDao {
	public int delete(String id);

	public int insert(WxRedpackage wxRedpackage);

	public WxRedpackage get(String id);

	public WxRedpackage find(@Param("targetType") String targetType, @Param("targetId") String targetId);

	public void update(WxRedpackage wxRedpackage);

	public List<WxRedpackage> findUnReceived();
}
