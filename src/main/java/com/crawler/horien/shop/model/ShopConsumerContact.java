package com.crawler.horien.shop.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 消费者收货地址
 */
@Getter
@Setter
public class ShopConsumerContact {
    private Long id;
    private Long consumerId;
    private String username;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String address;
    private Double longitude;
    private Double latitude;
    // Lombok: isDefault() / setDefault(boolean)
    private boolean isDefault;
    private Integer delFlag;
    private Date createTime;
    private Date updateTime;

    /**
     * Province, city, district and address joined, as the lottery delivery address is.
     */
    public String getFullAddress() {
        return province + city + district + address;
    }
}
