package com.crawler.horien.dao;

import com.crawler.horien.community.vo.LikeVo;
import com.crawler.horien.community.vo.MyReplyVo;
import com.crawler.horien.model.CommunityArticle;
import com.crawler.horien.model.CommunityRule;
import com.crawler.horien.vo.CommunityArticleVo;
import com.crawler.mybatis.Page;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 社区文章表DAO
 */
public interface CommunityArticleDao {

    /**
     * 根据id删除对象
     *
     * @param id
     * @return
     */
    int deleteByPrimaryKey(Long id);

    /**
     * 插入文章
     *
     * @param record
     * @return
     */
    int insert(CommunityArticle record);

    /**
     * 插入社区文章
     *
     * @param record
     * @return 自增ID
     */
    int insertSelective(CommunityArticle record);

    /**
     * 根据id查询文章对象
     *
     * @param communityArticleId
     *            文章ID
     * @return
     */
    CommunityArticle selectByPrimaryKey(@Param("communityArticleId") Long communityArticleId);


    /**
     * 更新文章
     *
     * @param record
     * @return
     */
    int updateByPrimaryKey(CommunityArticle record);

    /**
     * 查询文章分页列表
     *
     * @param paramsMap
     * @return 文章分页list
     */
    List<CommunityArticleVo> selectArticleList(Map<String, Object> paramsMap);

    /**
     * 查询文章分页列表
     *
     */
    Integer selectCountFromArticleList(Map<String, Object> paramsMap);

    /**
     * 我的，文章列表
     */
    List<CommunityArticleVo> selectCommunityArticleList(Map<String, Object> paramsMap);

    /**
     * 根据Id查询文章详情
     */
    CommunityArticleVo selectVoByPrimaryKey(Map<String, Object> map);

    /**
     * Returns nothing, so callers cannot tell whether any row changed; values come from the VO
     * rather than the CommunityArticle model.
     */
    void updateByVo(CommunityArticleVo communityArticleVo);

    /**
     * 我的点赞文章
     */
    List<CommunityArticleVo> selectCommunityArticleLikeList(Map<String, Object> map);

    /**
     * The statement sees the argument as id; no row count is reported, so an unknown id is
     * silently ignored.
     */
    void updateShareNum(@Param("id") Long id);

    /**
     * 获取分享赠送金币规则
     */
    CommunityRule getRule();

	/**
	 * The argument is bound as userId, not currentUserId; the result can be null if the query
	 * returns no row.
	 */
	Integer getViewCount(@Param("userId")Long currentUserId);

	/**
	 * Same binding as getViewCount: the statement sees this argument as userId, and null is
	 * possible.
	 */
	Integer getArticleCount(@Param("userId")Long currentUserId);

	/**
	 * 查询我的作品
	 * @param userId 用户ID
	 * @return
	 */
	List<CommunityArticle> findArticleListByUserId(@Param("userId")Long userId);
	
	/**
	 * 查询回复的作品列表
	 * @param userId 用户ID
	 * @param status 审核状态 0-未审核 1-已通过 2-不通过
	 * @return
	 */
	List<CommunityArticle> findReplyArticleListByUserId(@Param("userId")Long userId,@Param("string")String status);
	
	List<CommunityArticle> findShareArticleListByUserId(Long id, String status);

	/**
	 * 删除文章
	 * @param communityArticleId 文章ID
	 */
	void deleteByLogic(Long communityArticleId);

	/**
	 * 分页查询文章
	 * @param page 分页对象
	 * @param userId 用户ID
	 * @return 文章列表
	 */
	List<CommunityArticle> findMyArticlePage(@Param("page")Page<CommunityArticle> page, @Param("userId")Long userId);

	/**
	 * 分页查询用户收到的回复
	 * @param page 分页对象
	 * @param userId 用户ID
	 * @return 回复列表VO
	 */
	List<MyReplyVo> findMyReplyPage(@Param("page")Page<MyReplyVo> page, @Param("userId")Long userId);

	/**
	 * 分页查询用户点赞的帖子
	 * @param page 分页对象
	 * @param userId 用户ID
	 * @return
	 */
	List<LikeVo> findToLikePage(@Param("page")Page<LikeVo> page, @Param("userId")Long userId);
	
	/**
	 * 分页查询帖子
	 * @param page 分页对象
	 * @param userId 用户Id
	 * @param articleTypeId 帖子类型Id
	 * @param keyword 关键字
	 * @return
	 */
	List<com.crawler.horien.community.vo.CommunityArticleVo> findList(@Param("page")Page<com.crawler.horien.community.vo.CommunityArticleVo> page, @Param("userId")Long userId, @Param("articleTypeId")Integer articleTypeId, @Param("keyword")String keyword);
	
	/**
	 * 查询帖子详情
	 * @param id 帖子Id
	 * @param userId 用户Id
	 * @return
	 */
	com.crawler.horien.community.vo.CommunityArticleVo find(@Param("id")Long id, @Param("userId")Long userId);
	
	/**
	 * 选择字段修改
	 * @param communityArticle
	 */
	void updateBySelective(CommunityArticle communityArticle);
	
	/**
	 * 增加某个值
	 * @param articleId 帖子ID
	 * @param field 操作字段
	 * @param value 操作值
	 */
	void incr(@Param("id")Long articleId, @Param("field")String field, @Param("value")Integer value);
	
}
