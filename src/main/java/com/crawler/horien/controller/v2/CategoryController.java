/*
 * Returns the goods category tree from GoodsTypeService wrapped in an ItemsVo; when
 * AppVersionUtils.isHeadRevision() is true, entries of the returned list whose goods type id is 25
 * or 215 are dropped first.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.service.GoodsTypeService;
import com.crawler.horien.util.AppVersionUtils;
import com.crawler.horien.vo.GoodsSortTypeVo;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商品分类
 */
@RestController("v2CategoryController")
@RequestMapping(value = "v{version}/categories")
@ApiVersion(2.0f)
public class CategoryController {

    @Autowired
    private GoodsTypeService goodsTypeService;

    @RequestMapping(method = RequestMethod.GET)
    public ItemsVo tree() {

        List<GoodsSortTypeVo> items = goodsTypeService.getTree();

        if(AppVersionUtils.isHeadRevision()){
            List<GoodsSortTypeVo> tree = new ArrayList<>();
            for(GoodsSortTypeVo item : items){
                // The != comparisons unbox the Integer id, so each item's goods type id must be
                // non-null.
                if(item.getGoodsTypeId() != 25 && item.getGoodsTypeId() != 215){
                    tree.add(item);
                }
            }
            items = tree;
        }
        return new ItemsVo(items);
    }
}
