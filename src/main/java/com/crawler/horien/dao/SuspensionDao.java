/*
 * Declares insert and update operations on Suspension, and a parameterless getSuspension that
 * returns a single record.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Suspension;

public interface SuspensionDao {

    int insert(Suspension suspension);

    int insertSelective(Suspension suspension);

    int updateByPrimaryKeySelective(Suspension suspension);

    int updateByPrimaryKey(Suspension suspension);

    Suspension getSuspension();
}
