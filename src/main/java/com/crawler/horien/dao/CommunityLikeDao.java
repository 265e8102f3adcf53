package com.crawler.horien.dao;

import com.crawler.horien.vo.CommunityLikeVo;
import com.crawler.mybatis.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 社区点赞
 */
public interface CommunityLikeDao {

    /**
     * 查找点赞用户的列表
     *
     * @param userId
     *            用户ID
     * @param articleId 文章ID
     * @param limit
     *            数量
     * @return 点赞列表VO
     */
    List<CommunityLikeVo> findList(@Param("userId") Long userId, @Param("articleId") Long articleId,@Param("limit") Integer limit);

    /**
     * 分页查询点赞列表
     * @param page 分页对象
     * @param userId 用户ID
     * @param articleId 文章ID
     * @return 点赞列表VO
     */
    List<CommunityLikeVo> findPage(@Param("page")Page<CommunityLikeVo> page, @Param("userId")Long userId, @Param("articleId")Long articleId);

}
