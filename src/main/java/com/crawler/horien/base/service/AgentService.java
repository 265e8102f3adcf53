/*
 * Service contract for fetching one Agent by its integer id.
 */
package com.crawler.horien.base.service;

import com.crawler.horien.base.model.Agent;

public interface AgentService {

    Agent get(Integer id);
}
