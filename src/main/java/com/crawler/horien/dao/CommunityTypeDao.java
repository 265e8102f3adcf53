package com.crawler.horien.dao;

import com.crawler.horien.model.CommunityType;
import com.crawler.horien.model.PageInfo;
import com.crawler.horien.vo.CommunityTypeVo;

import java.util.List;
import java.util.Map;

/**
 * 社区类型表DAO
 */
public interface CommunityTypeDao {

    /**
     * 根据主键删除数据库的记录
     * @param id     主键id
     * @return 删除成功的条数
     */
    int deleteByPrimaryKey(Long id);


    /**
     * 新写入数据库记录
     * @param record 对象
     * @return 成功插入的条数
     */
    int insert(CommunityType record);

    /**
     * 动态字段,写入数据库记录
     * @param record 对象
     * @return 成功插入的条数
     */
    int insertSelective(CommunityType record);


    /**
     * 根据指定主键获取一条数据库记录
     *
     * @param communityArticleTypeId 主键id
     * @return 社区类型 对象
     */
    CommunityType selectByPrimaryKey(Long communityArticleTypeId);


    /**
     * 动态字段,根据主键来更新符合条件的数据库记录
     * @param record 对象
     * @return 成功修改的条数
     */
    int updateByPrimaryKeySelective(CommunityType record);


    /**
     * 根据主键来更新符合条件的数据库记录
     * @param record 对象
     * @return 成功修改的条数
     */
    int updateByPrimaryKey(CommunityType record);

 
    /**  
     * 查找列表总数
     * @param paramsMap
     *            查询类型ID map
     * @return 总数量
     */
    Integer selectListCount(Map<String, Object> paramsMap);
    
    /**
     * 根据文章类型id查询文章类型列表
     * @param paramsMap 参数
     * @return 社区文章类型VO集合
     */
    List<CommunityTypeVo> selectList(Map<String, Object> paramsMap);
    
    /**
     * 根据文章类型id查询文章类型列表
     * @param paramsMap 参数 id 类型id publishTip 是否发布文章只能选择tip为true的类型
     * @return 社区文章类型VO分页集合
     */
    PageInfo<CommunityTypeVo> selectByPage(Map<String, Object> paramsMap);

    
}
