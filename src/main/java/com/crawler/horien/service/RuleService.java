/*
 * Contract that looks up a Rule by its integer primary key.
 */
package com.crawler.horien.service;

import com.crawler.horien.model.Rule;

public interface RuleService {
    Rule selectByPrimaryKey(Integer ruleId);
}
