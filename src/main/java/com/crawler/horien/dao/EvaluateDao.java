package com.crawler.horien.dao;

import com.crawler.horien.model.Evaluate;
import com.crawler.horien.vo.EvaluateVo;
import com.crawler.mybatis.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 评论表DAO
 */
public interface EvaluateDao {

	/**
	 * 根据id删除评论对象
	 * 
	 * @param id
	 * @return
	 */
	int deleteByPrimaryKey(Long id);

	/**
	 * 插入评论
	 * 
	 * @param record
	 * @return
	 */
	int insert(Evaluate record);

	/**
	 * 插入评论
	 * 
	 * @param record
	 * @return 自增ID
	 */
	int insertSelective(Evaluate record);

	/**
	 * 根据id查询评论对象
	 * 
	 * @param id
	 *            评论ID
	 * @return
	 */
	Evaluate selectByPrimaryKey(Long id);

	/**
	 * 更新评论
	 * 
	 * @param record
	 * @return
	 */
	int updateByPrimaryKeySelective(Evaluate record);

	/**
	 * 更新评论
	 * 
	 * @param record
	 * @return
	 */
	int updateByPrimaryKey(Evaluate record);

	/**
	 * 批量插入评论
	 * 
	 * @param evaluates
	 */
	void insertList(List<Evaluate> evaluates);

	/**
	 * 计算评论总数
	 * 
	 * @param goodsId
	 *            商品ID
	 * @param userId
	 *            用户ID
	 * @return
	 */
	int count(@Param("goodsId") Long goodsId, @Param("userId") Long userId);

	/**
	 * 查询评价集合
	 * 
	 * @param goodsId
	 *            商品ID
	 * @param userId
	 *            用户ID
	 * @param limit
	 *            限制条数
	 * @return
	 */
	List<EvaluateVo> selectList(@Param("goodsId") Long goodsId, @Param("userId") Long userId,
			@Param("limit") Integer limit);

	/**
	 * 分页查询评论集合
	 * 
	 * @param page
	 *            分页对象
	 * @param goodsId
	 *            商品ID
	 * @param userId
	 *            用户ID
	 * @return
	 */
	List<EvaluateVo> findList(@Param("page") Page<EvaluateVo> page, @Param("goodsId") Long goodsId,
			@Param("userId") Long userId);

	/**
	 * 查询指定ID之前的评论集合
	 * 
	 * @param goodsId
	 *            商品ID
	 * @param userId
	 *            用户ID
	 * @param lastId
	 *            最后一条评论ID
	 * @param size
	 *            条数
	 * @return
	 */
	List<EvaluateVo> findListBeforeLastId(@Param("goodsId") Long goodsId,
			@Param("userId") Long userId,
			@Param("lastId")Long lastId,
			@Param("size")Integer size);

}
