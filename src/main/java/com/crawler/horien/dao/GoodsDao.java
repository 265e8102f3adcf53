package com.crawler.horien.dao;

import com.crawler.horien.model.Goods;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.PropVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 商品信息DAO
 */
public interface GoodsDao {
    /**
     * Deletes by id and returns the number of rows removed, 0 if no goods had this id.
     */
    int deleteByPrimaryKey(Long id);

    int insert(Goods record);

    int insertSelective(Goods record);

    /**
     * Returns null when no goods row has this id; findGoodsById below takes a parameter map and
     * returns a GoodsVo instead.
     */
    Goods selectByPrimaryKey(Long id);

    /**
     * Returns rows updated; 0 means the id did not match.
     */
    int updateByPrimaryKeySelective(Goods record);

    int updateByPrimaryKeyWithBLOBs(Goods record);

    int updateByPrimaryKey(Goods record);

    /**
     * 分页总条数查询
     * @param map 参数
     * @return
     */
    int count(Map<String, Object> map);

    /**
     * 分页查询
     * @param map 参数
     * @return
     */
    List<GoodsListVo> findList(Map<String, Object> map);

    /**
     * 商品分组后的分页个数查询
     * @param map 参数
     * @return
     */
    int countByGroup(Map<String, Object> map);

    /**
     * 商品分组后的分页查询
     * @param map 参数
     * @return
     */
    List<GoodsListVo> findListByGroup(Map<String, Object> map);

    /**
     * 查询商品信息
     * @param map 参数
     * @return
     */
    GoodsVo findGoodsById(Map<String, Object> map);

    /**
     * 查询商品属性
     * @param propIds 属性ids
     * @return
     */
    List<PropVo> findGoodsPropList(@Param("propIds")String propIds);

    /**
     * 修改商品总库存
     * @param goodsId 商品ID
     * @param num 库存数量
     */
    void updateGoodsNum(@Param("goodsId")Long goodsId, @Param("num")long num);

    /**
     * 修改商品总库存
     * @param goodsId 商品ID
     * @param num 库存数量
     */
    void updateGoodsNum2(@Param("id")Long goodsId, @Param("num")Long num);

    /**
     * 商品咨询次数+-1
     * @param goodsId 商品Id
     * @param num 1或者-1
     */
    void updateConsultNum(@Param("goodsId")Long goodsId,@Param("num") int num);

    /**
     * 查询用户所在provide的商品数据
     * @param city
     * @param goodsId
     * @return
     */
    GoodsVo findByUserCity(@Param("city")String city,@Param("goodsId")Long goodsId);

    /**
     * 查询所有上架的商品
     * @return
     */
    List<Goods> findAll();

    /**
     * All criteria travel as untyped map entries, so a misspelled key is not caught at compile
     * time; an empty list comes back when nothing matches.
     */
    List<GoodsListVo> findRecommand(Map<String,Object> map);



    /**
     * 修改商品已售数量
     * @param goodsId
     * @return
     */
    Integer updateStockNum(@Param("id") long goodsId);
}
