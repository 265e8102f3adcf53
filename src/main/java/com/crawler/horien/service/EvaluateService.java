package com.crawler.horien.service;

import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.model.Evaluate;
import com.crawler.horien.vo.EvaluateVo;
import com.crawler.mybatis.Page;

import java.util.List;
import java.util.Map;

/**
 * count takes type before goodsId, the reverse of the consult count's argument order. The
 * four-argument findList adds a Long type to the (userId, goodsId, status) overload.
 */
public interface EvaluateService {

	 /**
     * 查询商品评论
     * @return
     */
	@Deprecated
    List<EvaluateVo> findList(Map<String, Object> params);

    /**
     * 获取商品不同状态评论
     * @param userId
     * @param goodsId
     * @param status
     * @return
     */
    List<EvaluateVo> findList(Long userId, Long goodsId, Integer status);

	/**
	 * 添加商品评论
	 * @param dto
	 */
    void addEvaluate(SimpleDto dto);

    /**
     * 获取商品不同状态评论数量
     * @param type
     * @param goodsId
     * @return
     */
    int count(Long type, Long goodsId);

    /**
     * 获取分页的评论
     * @param page
     * @param id
     * @param type
     * @return
     */
    Page<EvaluateVo> findPage(Page<EvaluateVo> page, Long id, Long type);

    /**
     * 获取商品评论
     * @param id
     * @param goodsId
     * @param type
     * @param status
     * @return
     */
    List<EvaluateVo> findList(Long id, Long goodsId, Long type, Integer status);

    /**
     * batchAdd ties every evaluation in the list to the single given order id.
     */
    void batchAdd(Long orderId, List<Evaluate> evaluateList);
}
