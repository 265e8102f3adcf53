/*
 * Data access for Agent records, looked up by integer id.
 */
package com.crawler.horien.base.dao;

import com.crawler.horien.base.model.Agent;

/**
 * 经销商Dao
 */
public interface AgentDao {
    Agent get(Integer id);
}
