/*
 * Mutable category bean with an id, a parent id and a name.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GoodsTypeVo {
    private Long goodsTypeId;

    //父分类id，0 为一级分类
    private Long parentId;

    private String typeName;
}
