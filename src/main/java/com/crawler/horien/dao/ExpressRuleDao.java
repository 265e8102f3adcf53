/*
 * Mapper for express rules keyed by Long id, with create, read, update and delete calls and a list
 * of all rules as ExpressRuleVo. updateByPrimaryKeyWithBLOBs sits beside updateByPrimaryKey as a
 * separate update.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.ExpressRule;
import com.crawler.horien.vo.ExpressRuleVo;

import java.util.List;

public interface ExpressRuleDao {
    int deleteByPrimaryKey(Long id);

    int insert(ExpressRule record);

    int insertSelective(ExpressRule record);

    ExpressRule selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(ExpressRule record);

    int updateByPrimaryKeyWithBLOBs(ExpressRule record);

    int updateByPrimaryKey(ExpressRule record);

    /**获取所有的快递规则列表*/
    List<ExpressRuleVo> findListAll();
}
