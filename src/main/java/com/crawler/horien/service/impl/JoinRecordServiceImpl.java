/*
 * Spring service that returns join records by passing the caller's filter map straight to
 * JoinRecordDao.findList.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.JoinRecordDao;
import com.crawler.horien.service.JoinRecordService;
import com.crawler.horien.vo.RecordVo;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class JoinRecordServiceImpl implements JoinRecordService {
	
	@Resource
	private JoinRecordDao joinRecordDao;

	/**
	 * 返回不同类型记录
	 * @param map
	 * @return
	 */
	@Override
	public List<RecordVo> findListByType(Map<String, Object> map) {
		// Filtering, such as the joinType and joinId keys the help service sets, is left to the
		// DAO query.
		return joinRecordDao.findList(map);
	}
}
