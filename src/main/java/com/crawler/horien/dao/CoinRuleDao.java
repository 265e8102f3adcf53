/*
 * Exposes one lookup: a coin rule fetched by its Integer id.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.CoinRule;

public interface CoinRuleDao {

    /** 获取一条数据 */
    CoinRule get(Integer id);

}
