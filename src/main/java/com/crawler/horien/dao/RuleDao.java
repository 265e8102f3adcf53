/*
 * MyBatis mapper with one single-row select that returns a Rule, or null when no row matches.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Rule;

public interface RuleDao {
    /**
     * 根据规则id查询
     */
    Rule selectByPrimaryKey(Integer id);
}
