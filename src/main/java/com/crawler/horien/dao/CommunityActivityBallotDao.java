package com.crawler.horien.dao;

import java.util.Map;

/**
 * 社区投票记录DAO
 *
 */
public interface CommunityActivityBallotDao {

	/**
	 * 插入一条数据
	 */
	int insert(Map<String, Object> paramsMap); 
	
	/**
	 * 获取投票总票数
	 */
	Integer getTotalCount(Map<String, Object> paramsMap);

	/**
	 * 查询某用户是否还有票
	 */
	Integer checkBallotNum(Map<String, Object> paramsMap);

	/**
	 * 查询还是否已经投过本次活动的票
	 */
	Integer checkHasBallot(Map<String, Object> paramsMap);

	/**
	 * 删除投票作品
	 */
	void delBallotWorks(Map<String, Object> paramsMap);
}
