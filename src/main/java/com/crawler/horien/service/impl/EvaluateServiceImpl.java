/*
 * Stores user evaluations of goods and reads them back. The two write paths take the current user
 * from UcManager and copy that user's cached nickname and portrait onto each Evaluate. They insert
 * the batch in one DAO call, set the order to status 4, and grant coins when coin rule 3 has a
 * coin number, all in one transaction. The read methods delegate to EvaluateDao and differ only in
 * how results are bounded: by a limit, a Page, or a last id with a size.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.common.cache.CacheUser;
import com.crawler.horien.dao.CoinRuleDao;
import com.crawler.horien.dao.EvaluateDao;
import com.crawler.horien.dao.IndentDao;
import com.crawler.horien.dao.IndentListDao;
import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.model.CoinRule;
import com.crawler.horien.model.Evaluate;
import com.crawler.horien.service.EvaluateService;
import com.crawler.horien.service.UserService;
import com.crawler.horien.vo.EvaluateVo;
import com.crawler.mybatis.Page;
import com.crawler.uc.utils.UcManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EvaluateServiceImpl implements EvaluateService {

	@Resource
	private EvaluateDao evaluateDao;
	@Resource
	private IndentDao indentDao;
	@Resource
	private CoinRuleDao coinRuleDao;
	@Resource
	private IndentListDao indentListDao;
	@Autowired
	private UserService userService;

	@Deprecated
	@Override
	public List<EvaluateVo> findList(Map<String, Object> condition) {
		// A missing or empty-string value becomes a null filter; anything else must parse as a
		// long. For example, {"goodsId": "12"} gives goodsId 12, while "abc" throws
		// NumberFormatException.
		Object ogid = condition.get("goodsId");
	    Object ouid = condition.get("userId");
	    Long goodsId = (ogid != null && !"".equals(ogid)) ? Long.parseLong(String.valueOf(ogid)) : null;
	    Long userId = (ouid != null && !"".equals(ouid)) ? Long.parseLong(String.valueOf(ouid)) : null;
        Integer limit = null;
        return findList(goodsId,userId,limit);
	}

	@Override
	@Transactional
	@Deprecated
	public void addEvaluate(SimpleDto dto) {
		Long userId = UcManager.getLongUserId();
		Evaluate evaluate = null;
		Date date = new Date();
		CacheUser user = userService.getFromCache(userId);
		List<Evaluate> list = new ArrayList<Evaluate>();
		
		// ids and content are parallel comma lists paired by index. ids "5,9" with content "4,5"
		// gives goods 5 with star "4" and goods 9 with star "5", so content needs at least as many
		// entries as ids.
		String[] ids = dto.getIds().split(",");
		String[] stars = dto.getContent().split(",");
		
		for(int i=0;i<ids.length;i++) {
			evaluate = new Evaluate();
			evaluate.setCreateTime(date);
			evaluate.setNickName(user.getNickName());
			evaluate.setUserId(userId);
			evaluate.setPortrait(user.getPortrait());
			evaluate.setStar(stars[i]);
			evaluate.setGoodsId(Long.parseLong(ids[i]));
			list.add(evaluate);
		}
		
		evaluateDao.insertList(list);
		
		//修改订单状态为已完成
		indentDao.updateStatusById(Long.parseLong(dto.getId()), 4);
		//查看该操作是否需要送红米，若需要就直接送出
		CoinRule coinRule = coinRuleDao.get(3);
		// Rule 3 must exist, since its coin number is read without a check; a null coin number
		// means no coins are granted.
		if(coinRule.getCoinNum() != null) {
			userService.updateCoin(user, coinRule.getCoinNum());
		}
	}

	@Override
	@Transactional
	public void batchAdd(Long indentId, List<Evaluate> items) {

		Long userId = UcManager.getLongUserId();
		Date date = new Date();
		CacheUser user = userService.getFromCache(userId);
		List<Evaluate> list = new ArrayList<Evaluate>();

		// The caller's Evaluate objects are changed in place and then inserted. Only the time and
		// user fields are filled here; goods and rating fields stay as the caller set them.
		for (Evaluate evaluate : items) {
			evaluate.setCreateTime(date);
			evaluate.setNickName(user.getNickName());
			evaluate.setUserId(userId);
			evaluate.setPortrait(user.getPortrait());

			list.add(evaluate);
		}
		
		evaluateDao.insertList(list);

		// Both the order's line rows and the order itself move to status 4. A rollback of the
		// transaction undoes these updates together with the inserted evaluations.
		indentListDao.updateStatusByIndentId(indentId, 4);
		indentDao.updateStatusById(indentId, 4);
		//查看该操作是否需要送红米，若需要就直接送出
		CoinRule coinRule = coinRuleDao.get(3);
		if(coinRule.getCoinNum() != null) {
			userService.updateCoin(user, coinRule.getCoinNum());
		}
	}

	@Override
	public List<EvaluateVo> findList(Long goodsId, Long userId, Integer limit) {
		return evaluateDao.selectList(goodsId,userId,limit);
	}

	@Override
	public int count(Long goodsId, Long userId) {
		return evaluateDao.count(goodsId, userId);
	}

	@Override
	public Page<EvaluateVo> findPage(Page<EvaluateVo> page, Long goodsId, Long userId) {
		// The same Page instance is filled with the DAO rows and returned; this method does not
		// set its total count.
		List<EvaluateVo> items = evaluateDao.findList(page,goodsId,userId);
		page.setItems(items);
		return page;
	}

    @Override
    public List<EvaluateVo> findList(Long goodsId, Long userId, Long lastId, Integer size) {
        return evaluateDao.findListBeforeLastId(goodsId, userId, lastId, size);
    }

}
