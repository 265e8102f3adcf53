package com.crawler.horien.service;

import com.crawler.horien.dto.SimpleDto;
import com.crawler.horien.vo.ConsultVo;
import com.crawler.mybatis.Page;

import java.util.List;
import java.util.Map;

/**
 * findList has three overloads: a deprecated map overload, (userId, goodsId, Integer status) and a
 * four-argument form that adds a Long state. count takes the status as a Long.
 */
public interface ConsultService {


    /**
     * 获取商品咨询
     * @param params
     * @return
     */
    @Deprecated
    List<ConsultVo> findList(Map<String, Object> params);

    /**
     * 获取商品不同状态的咨询数量
     * @param goodsId
     * @param status 状态
     * @return
     */
    int count(Long goodsId, Long status);


    /**
     * 获取商品不同状态的咨询
     * @param goodsId
     * @param status 状态
     * @return
     */
    List<ConsultVo> findList(Long userId, Long goodsId, Integer status);


    /**
     * 获取商品的咨询(分页)
     * @param page
     * @param id
     * @param type
     * @return
     */
    Page<ConsultVo> findPage(Page<ConsultVo> page, Long id, Long type);

    /**
     * 获取商品当前用户不同状态的咨询（没有的话默认查询）
     * @param userId
     * @param goodsId
     * @param state
     * @return
     */
    List<ConsultVo> findList(Long userId, Long goodsId, Long state, Integer status);

    /**
     * 添加一个咨询
     * @param consultDto
     */
    void save(SimpleDto consultDto);

}
