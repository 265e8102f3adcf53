/*
 * Mutable address bean for one user: receiver, phone, names and codes for province, city and the
 * country level, a default flag, a postage price and a comma-separated cart id list.
 */
package com.crawler.horien.vo;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AddressVo {
    private Long addressId;

    private Long userId;

    private String receiveName;

    private String phone;

    //是否默认 0->否 1->是
    private Integer isDefault;

    private String province;

    private String provinceCode;

    private String city;

    private String cityCode;

    private String country;

    private String countryCode;

    private String address;

    //邮费
    private BigDecimal price;

    //购物车id，逗号分隔
    private String ids;
}
