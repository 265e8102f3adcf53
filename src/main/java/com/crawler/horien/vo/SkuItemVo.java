package com.crawler.horien.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 规格名及其规格值
 */
@Getter
@Setter
public class SkuItemVo {
    private String skuName;

    /**
     * Starts as an empty list: the service adds to it directly.
     */
    private List<SkuItemVo> skuList = new ArrayList<SkuItemVo>();
}
