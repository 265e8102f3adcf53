package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IndentListVo {
    private Long indentId;

    private String buyerId;

    //状态 2->已发货
    private Integer status;

    private Long warehouseId;

    private Long goodsId;

    private Long goodsNum;

    //商品规格
    private String goodsProp;
}
