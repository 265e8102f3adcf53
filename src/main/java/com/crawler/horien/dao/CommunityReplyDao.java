package com.crawler.horien.dao;

import com.crawler.horien.model.CommunityReply;
import com.crawler.horien.vo.CommunityReplyVo;
import com.crawler.mybatis.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 社区回复表DAO
 */
public interface CommunityReplyDao {

    /**
     * 根据id删除评论
     *
     * @param replyId
     * @return 影响行数
     */
    int deleteByPrimaryKey(Long replyId);

    /**
     * Returns the number of rows inserted. Replies to an article or to another reply go through
     * insertSelective below, which writes only the non-null fields of the record; keep both in
     * step if reply columns change.
     */
    int insert(CommunityReply record);

    /**
     * 回复文章或者回复评论 都用这个插入,不是空的字段才会插入
     * @param record
     *            回复实体
     * @return 成功条数
     */
    int insertSelective(CommunityReply record);

    /**
     * 根据id查询评论对象 CommunityReply
     *
     * @param replyId
     * @return 评论
     */
    CommunityReply get(Long replyId);

    /**
     * 更新,只更新传递进来的实体,为空的字段不更新
     *
     * @param record
     * @return 修改的条数
     */
    int updateByPrimaryKeySelective(CommunityReply record);

    /**
     * 更新,都更新
     *
     * @param record
     * @return 修改的条数
     */
    int updateByPrimaryKey(CommunityReply record);

    /**
     * 根据文章id查询评论列表
     *
     * @param paramsMap
     * @return 返回对象集合
     */
    List<CommunityReplyVo> selectReplyList(Map<String, Object> paramsMap);

    /**
     * 查询用户回复的文章列表
     *
     * @param userId
     * @return 文章列表
     */
    List<CommunityReply> findReplyArticleList(@Param("userId") Long userId);

    /**
     * 查找最新回复过的几条评论
     */
    List<CommunityReply> findReply(@Param("userId") Long currentUserId);

    /**
     * 更改对方账号被删除
     */
    void updateTargetUserDel(CommunityReply record);

    /**
     * 查找回复我的
     */
    List<CommunityReplyVo> findReplyMePage(@Param("page")Page<CommunityReplyVo> page, @Param("userId")Long userId);

}
