/*
 * Mapper for collect records. It offers primary-key create, read, update and delete, a per-user
 * count, a map-filtered list returned as GoodsVo rows, and a lookup of one record by goods and
 * user. It also has a flag change through updateIsDel, a list of works returned as
 * CommunityActivityUser entries, and a per-user works count.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Collect;
import com.crawler.horien.model.CommunityActivityUser;
import com.crawler.horien.vo.GoodsVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 收藏DAO接口
 */
public interface CollectDao {
	
	int deleteByPrimaryKey(Long id);

	int insert(Collect record);

	int insertSelective(Collect record);

	Collect selectByPrimaryKey(Long id);

	int updateByPrimaryKeySelective(Collect record);

	int updateByPrimaryKey(Collect record);
	
	/**
	 * 查询用户收藏的个数
	 * @param userId 用户ID
	 * @return
	 */
	Integer countNumByUser(@Param("userId")Long userId);

	/**
	 * 查询收藏列表
	 * @return 收藏列表
	 */
	List<GoodsVo> findList(Map<String, Object> map);
	
	/**
	 * 修改收藏字段
	 * @param map
	 */
	void updateIsDel(Map<String, Object> map);
	
	/**
	 * 收藏
	 */
	Collect selectByGoodsIdAndUserId(Map<String, Object> map);
	
	/**
	 * 作品列表
	 * @param map
	 * @return
	 */
	List<CommunityActivityUser> getWorksList(Map<String, Object> map);

	/**
	 * 我的作品
	 */
	Integer countWorksNum(Long userId);
}
