/*
 * Contract for paging recommended goods, filtered by goods type id and an isToday flag.
 */
package com.crawler.horien.service;

import com.crawler.beans.Page;
import com.crawler.horien.vo.GoodsListVo;

public interface RcmdGoodsService {

    //今日推荐
    public Page<GoodsListVo> findPage(Page<GoodsListVo> page, Long goodsTypeId, Integer isToday);
}
