/*
 * Mapper for banners keyed by Long id: create, read, update and delete calls, plus queries that
 * return BannerVo views, namely a map-filtered list, a single index ad that takes no arguments,
 * and a list filtered by an Integer showType bound by name.
 */
package com.crawler.horien.dao;

import com.crawler.horien.model.Banner;
import com.crawler.horien.vo.BannerVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BannerDao {
    int deleteByPrimaryKey(Long id);

    int insert(Banner record);

    int insertSelective(Banner record);

    Banner selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(Banner record);

    int updateByPrimaryKey(Banner record);

    /**
     * 批量查询
     * @param paramsMap
     * @return
     */
    List<BannerVo> selectList(Map<String,Object> paramsMap);

    /**
     * 查询首页广告
     * @return
     */
    BannerVo findIndexAd();
    
    /**
     * 查询专辑内banner
     * @return
     */
    List<BannerVo> findList(@Param("showType")Integer showType);
}
