/*
 * MyBatis mapper for Indent rows keyed by a Long id: CRUD, map-filtered lists, status updates by
 * id, order number or result id, per-status counts for one user, and selects that return raw
 * column maps.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Indent;
import com.crawler.horien.vo.IndentStatusNumVo;
import com.crawler.horien.vo.IndentVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 订单Mapper
 */
public interface IndentDao {
    int deleteByPrimaryKey(Long id);

    int insert(Indent indent);

    int insertSelective(Indent indent);

    Indent selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(Indent indent);

    int updateByPrimaryKey(Indent indent);

    List<IndentVo> findList(Map<String, Object> params);

    List<IndentVo> findListUpdate(Map<String, Object> params);

    void updateStatusById(@Param("id") Long id, @Param("status") int status);

    List<IndentStatusNumVo> countUserOrderGroupByStatus(@Param("userId") Long userId);

    Indent selectByIndentNum(@Param("indentNum") String indentNum);

    void updateStateByGroupActivity(@Param("resultId") Integer resultId);

    void updataTipByOrderNum(@Param("orderNum") String orderNum);

    void updateStatusByIndentNum(@Param("indentNum") String indentNum, @Param("status") int status);

    void updataIndentEntity(@Param("indent") Indent indent);

    List<Indent> findIndentList();

    List<Map<String,Object>> findWareHouseSize(@Param("indent") Long indent);

    /**
     * Each row comes back as a Map from column label to value. Callers read results by key and get
     * no type checking.
     */
    List<Map<String, Object>> selectByDate(@Param("date") Date date, @Param("minutes") int minutes);

    void updatePayType(Indent indent);
}
