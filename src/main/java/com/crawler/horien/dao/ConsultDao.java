package com.crawler.horien.dao;

import com.crawler.horien.model.Consult;
import com.crawler.horien.vo.ConsultVo;
import com.crawler.mybatis.Page;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 咨询表DAO
 */
public interface ConsultDao {

	/**
	 * 根据id删除咨询对象
	 * 
	 * @param id
	 * @return
	 */
	int deleteByPrimaryKey(Long id);

	/**
	 * 插入咨询
	 * 
	 * @param record
	 * @return
	 */
	int insert(Consult record);

	/**
	 * 插入咨询
	 * 
	 * @param record
	 * @return 自增ID
	 */
	int insertSelective(Consult record);

	/**
	 * 根据id查询咨询对象
	 * 
	 * @param id
	 *            咨询ID
	 * @return
	 */
	Consult selectByPrimaryKey(Long id);

	/**
	 * 更新咨询
	 * 
	 * @param record
	 * @return
	 */
	int updateByPrimaryKeySelective(Consult record);

	/**
	 * 更新咨询
	 * 
	 * @param record
	 * @return
	 */
	int updateByPrimaryKey(Consult record);

	/**
	 * 计算咨询总数
	 * 
	 * @param goodsId
	 *            商品ID
	 * @param userId
	 *            用户ID
	 * @return
	 */
	int count(@Param("goodsId") Long goodsId, @Param("userId") Long userId);

	/**
	 * 查询咨询集合
	 * 
	 * @param goodsId
	 *            商品ID
	 * @param userId
	 *            用户ID
	 * @param limit
	 *            限制条数
	 * @return
	 */
	List<ConsultVo> selectList(@Param("goodsId") Long goodsId, @Param("userId") Long userId,
			@Param("limit") Integer limit);

	/**
	 * 分页查询咨询集合
	 * 
	 * @param page
	 *            分页对象
	 * @param goodsId
	 *            商品ID
	 * @param userId
	 *            用户ID
	 * @return
	 */
	List<ConsultVo> findList(@Param("page") Page<ConsultVo> page, @Param("goodsId") Long goodsId,
			@Param("userId") Long userId);
	
	/**
	 * 查询指定ID之前的咨询集合
	 * 
	 * @param goodsId
	 *            商品ID
	 * @param userId
	 *            用户ID
	 * @param lastId
	 *            最后一条咨询ID
	 * @param size
	 *            条数
	 * @return
	 */
	List<ConsultVo> findListBeforeLastId(@Param("goodsId") Long goodsId,
			@Param("userId") Long userId,
			@Param("lastId")Long lastId,
			@Param("size")Integer size);
}
