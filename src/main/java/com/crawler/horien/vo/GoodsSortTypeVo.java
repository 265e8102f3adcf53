/*
 * Mutable top-level category bean holding its id, name and a list of child GoodsTypeVo entries.
 */
package com.crawler.horien.vo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 一级分类及其子分类
 */
@Getter
@Setter
public class GoodsSortTypeVo {
    private Long goodsTypeId;

    private String typeName;

    private List<GoodsTypeVo> childTypeList;
}
