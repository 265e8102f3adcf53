/*
 * MyBatis mapper for OneScore rows: CRUD by Integer key, a map-filtered view list, a view lookup
 * by issue, a view-based update, and a parameterless state update.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.OneScore;
import com.crawler.horien.vo.OneScoreVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface OneScoreDao {
    int deleteByPrimaryKey(Integer id);

    int insert(OneScore record);

    int insertSelective(OneScore record);

    OneScore selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(OneScore record);

    int updateByPrimaryKey(OneScore record);

    List<OneScoreVo> findList(Map<String, Object> params);

    /**
     * The Java parameter is named id but is bound as issueId, which is the name the statement must
     * use.
     */
    OneScoreVo findByIssueId(@Param("issueId") Integer id);

    /**
     * Takes the OneScoreVo view rather than the OneScore model, so the statement reads the view's
     * properties.
     */
    void update(OneScoreVo oneScore);

    void updateBeginState();
}
