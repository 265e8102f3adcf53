/*
 * Plain Lombok bean for a shop under an agent, with its address, Double coordinates and a distance
 * field.
 */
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
    private String name;
    private String province;
    private String city;
    private String district;
    private String address;
    private Double longitude;
    private Double latitude;
    // 与当前位置的距离(米)，仅列表与附近门店
    private Integer distance;
}
