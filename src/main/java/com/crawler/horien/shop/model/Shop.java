package com.crawler.horien.shop.model;

import lombok.Getter;
import lombok.Setter;

/**
 * 门店
 */
@Getter
@Setter
public class Shop {
    private Integer id;
    private Integer agentId;
    private String province;
    private String city;
    private String district;
}
