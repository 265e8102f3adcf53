package com.crawler.horien.service;

import com.crawler.horien.model.Goods;
import com.crawler.horien.model.GoodsPropItem;
import com.crawler.horien.model.HotSearch;
import com.crawler.horien.vo.GoodsListVo;
import com.crawler.horien.vo.GoodsVo;
import com.crawler.horien.vo.PropVo;
import com.crawler.mybatis.Page;

import java.util.List;
import java.util.Map;

/**
 * The goods id is a String in findGoodsPropList and getPropItemList. In updateStockNum it is a
 * primitive long and so cannot be null.
 */
public interface GoodsService {
	
	/**
	 * 根据分类ID查询
	 * @param params
	 * @return
	 */
    List<GoodsListVo> findList(Map<String, Object> params);

    /**
     * 根据分类ID查询商品
     * @param page
     * @param params
     * @return
     */
	Page<GoodsListVo> findPage(Page<GoodsListVo> page, Map<String, Object> params);


	/**
	 * 根据id返回商品
	 * @param params
     * @return com.crawler.horien.vo.GoodsVo
	 */
	GoodsVo findGoodsById(Map<String, Object> params);

	/**
	 * 获取商品的参数
	 * @param goodsId
	 * @return
	 */
	List<PropVo> findGoodsPropList(String goodsId);

	/**
	 * 查询搜索规则
	 * @return
	 */
	List<HotSearch> findHotSearch();

	/**
	 * 查询所有商品
	 * @return
	 */
	List<Goods> findAll();

	/**
	 * 更新商品信息
	 * @param goods
	 */
	void update(Goods goods);

	/**
	 * 修改商品库存的商品id
	 * @param goodsId
	 * @return
	 */
	Integer updateStockNum(long goodsId);

	/**
	 * 根据商品Id获取商品Sku类型及值
	 * @param goodsId
	 * @return
	 */
	List<GoodsPropItem> getPropItemList(String goodsId);

	/**
	 * changeGoodsSKU and append take no arguments and return nothing. The implementation fixes
	 * what they touch.
	 */
	void changeGoodsSKU();

	void append();
}
