/*
 * MyBatis mapper with no model type: a parameterless total count, plus a count and a GoodsListVo
 * list that each take a parameter map.
 */
package com.crawler.horien.dao;

import com.crawler.horien.vo.GoodsListVo;

import java.util.List;
import java.util.Map;

public interface RcmdGoodsDao {

    Integer getTotalCount();

    int count(Map<String, Object> params);

    List<GoodsListVo> findList(Map<String, Object> params);

}
