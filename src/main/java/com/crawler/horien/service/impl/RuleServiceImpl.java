/*
 * Reads one rule by primary key through RuleDao, and each public method runs inside a Spring
 * transaction.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.RuleDao;
import com.crawler.horien.model.Rule;
import com.crawler.horien.service.RuleService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class RuleServiceImpl implements RuleService {

	@Resource
	private RuleDao ruleDao;

	@Override
	public Rule selectByPrimaryKey(Integer ruleId) {
		return ruleDao.selectByPrimaryKey(ruleId);
	}

	
	
}
