/*
 * Manages product consultations inside class-level transactions. Saving one takes the logged-in
 * user from UcManager, copies that user's portrait and nickname onto a new unreplied consult,
 * inserts it and raises the goods' consult count by one. The two writes share one transaction. The
 * listing, counting and paging methods hand goods id, user id, limit or cursor straight to
 * ConsultDao.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.ConsultDao;
import com.crawler.horien.dao.GoodsDao;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.model.Consult;
import com.crawler.horien.model.User;
import com.crawler.horien.service.ConsultService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.ConsultVo;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ConsultServiceImpl implements ConsultService {
	@Resource
	private ConsultDao consultDao;
	@Resource
	private GoodsDao goodsDao;
	@Autowired
	private UserService userService;

	/**
	 * 根据条件中的商品id和用户id查询咨询
	 */
	@Deprecated
	@Override
	public List<ConsultVo> findList(Map<String, Object> condition) {
		Object ogid = condition.get("goodsId");
		Object ouid = condition.get("userId");
		// A null or empty value becomes a null filter, and anything else is parsed, so "12" gives
		// 12L while "abc" throws NumberFormatException.
		Long goodsId = null != ogid && !"".equals(ogid) ? Long.parseLong(String.valueOf(ogid)) : null;
		Long userId = null != ouid && !"".equals(ouid) ? Long.parseLong(String.valueOf(ouid)) : null;
		// Passing a null limit asks the DAO for every matching consult.
		List<ConsultVo> findList = consultDao.selectList(goodsId, userId, null);
		return findList;
	}

	@Transactional
	@Override
	public void save(SimpleDto dto) {
		Consult consult = new Consult();
		consult.setCreateTime(new Date());
		// The consult always belongs to the current logged-in user and never to an id sent in the
		// request. If get returns null, the next line throws.
		User user = userService.get(UcManager.getLongUserId());
		consult.setUserId(user.getUserId());
		// The DTO's generic id field carries the goods id, parsed once here and again for the
		// counter update below.
		consult.setGoodsId(Long.parseLong(dto.getId()));
		consult.setContent(dto.getContent());
		consult.setPortrait(user.getPortrait());
		consult.setNickName(user.getNickName());
		consult.setIsReply(0); // 此时咨询还未被回复
		consultDao.insertSelective(consult);

		// The count is raised by exactly one inside the same transaction as the insert, so a
		// failure here also rolls back the new consult.
		goodsDao.updateConsultNum(Long.parseLong(dto.getId()), 1);
	}

	@Override
	public int count(Long goodsId, Long userId) {
		return consultDao.count(goodsId, userId);
	}

	@Override
	public List<ConsultVo> findList(Long goodsId, Long userId, Integer limit) {
		return consultDao.selectList(goodsId, userId, limit);
	}

	@Override
	public Page<ConsultVo> findPage(Page<ConsultVo> page, Long goodsId, Long userId) {
		List<ConsultVo> items = consultDao.findList(page, goodsId, userId);
		// The caller's Page object is filled in place and the same instance is returned.
		page.setItems(items);
		return page;
	}

	@Override
	public List<ConsultVo> findList(Long goodsId, Long userId, Long lastId, Integer size) {
		// lastId works as a cursor: the DAO returns up to size consults before it.
		return consultDao.findListBeforeLastId(goodsId, userId, lastId, size);
	}

}
