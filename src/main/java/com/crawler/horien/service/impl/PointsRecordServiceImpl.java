/*
 * Spring service that lists, creates and inserts points records through the points-record DAO.
 * Only save does any work of its own, turning a view object into an entity.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.PointsRecordDao;
import com.crawler.horien.model.PointsRecord;
import com.crawler.horien.service.PointsRecordService;
import com.crawler.horien.vo.PointsRecordVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PointsRecordServiceImpl implements PointsRecordService {

	@Resource
	private PointsRecordDao pointsRecordDao;

	@Override
	public List<PointsRecordVo> findListByUserAndStatus(Map<String ,Object> map) {
		// The caller's map is passed unchanged to the DAO's findList as the filter.
		return pointsRecordDao.findList(map);
	}

	@Override
	public PointsRecordVo save(PointsRecordVo pointsRecordVo) {
		PointsRecord pointsRecord = new PointsRecord();
		pointsRecord.setCreateTime(new Date());
		pointsRecord.setNowPoints(pointsRecordVo.getNowPoints());
		pointsRecord.setPhoto(pointsRecordVo.getPhoto());
		pointsRecord.setPointsChange(pointsRecordVo.getPointsChange());
		pointsRecord.setReason(pointsRecordVo.getReason());
		pointsRecord.setRemark(pointsRecordVo.getRemark());
		pointsRecord.setStatus(pointsRecordVo.getStatus());
		pointsRecord.setTotalPoints(pointsRecordVo.getTotalPoints());
		pointsRecord.setUserId(pointsRecordVo.getUserId());
		pointsRecordDao.insertSelective(pointsRecord);
		pointsRecordVo.setPointsRecordId(pointsRecord.getPointsRecordId());
		return pointsRecordVo;
	}

	@Override
	public List<PointsRecord> findLotteryRecords(String date) {
		return pointsRecordDao.findLotteryRecords(date);
	}

	@Override
	public void insert(PointsRecord pointsRecord) {
		// Unlike save, this stores the given entity as it is, adding no timestamp.
		pointsRecordDao.insertSelective(pointsRecord);		
	}
}
