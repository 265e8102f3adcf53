/*
 * MyBatis mapper for IndentList rows tied to a parent indentId: CRUD by Long key, a batch insert,
 * per-parent lookups and counts, and status updates by parent id.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.IndentList;
import com.crawler.horien.vo.IndentListVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 订单列表Mapper
 */
public interface IndentListDao {
    int deleteByPrimaryKey(Long id);

    int insert(IndentList record);

    int insertSelective(IndentList record);

    IndentList selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(IndentList record);

    int updateByPrimaryKey(IndentList record);

    /**
     * The list is the single unannotated parameter, so MyBatis exposes it to the statement under
     * the name list. It returns void, so the inserted row count is not reported.
     */
    void insertList(List<IndentList> indentLists);

    List<IndentListVo> findListByIndentId(@Param("id") Long id);

    void updateIndentListStatus(@Param("indentId") Long indentId);

    IndentListVo findIndentListById(@Param("indentListId") Long indentListId);

    void updateStatus(@Param("indentId") Long indentId, @Param("state") int state, @Param("warehouseId") Long warehouseId);

    /**
     * Returns a boxed Integer, which is null when the statement returns no row.
     */
    Integer findNoReceive(@Param("indentId") Long indentId);

    void updateByPrimaryKeySelectiveAno(IndentList record);

    /**
     * Returns Integer although selectByPrimaryKey returns a whole IndentList; it is also null when
     * no row comes back.
     */
    Integer selectByIndentId(@Param("indentId") Long indentId);

    void updateStatusByIndentId(@Param("indentId") Long indentId, @Param("status") int status);
}
