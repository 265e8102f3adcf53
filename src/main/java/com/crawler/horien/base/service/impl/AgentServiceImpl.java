/*
 * Spring service that answers Agent lookups by passing the id straight to the injected AgentDao
 * and returning its result, with no logic of its own.
 */
package com.crawler.horien.base.service.impl;

import com.crawler.horien.base.dao.AgentDao;
import com.crawler.horien.base.model.Agent;
import com.crawler.horien.base.service.AgentService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class AgentServiceImpl implements AgentService {
    @Resource
    private AgentDao agentDao;

    @Override
    public Agent get(Integer id) {
        return agentDao.get(id);
    }
}
