/*
 * Plain Lombok DTO carrying the editable parts of a delivery address. It leaves out the owner,
 * coordinates, default flag, delete flag and timestamps that ShopConsumerContact holds.
 */
package com.crawler.horien.shop.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 修改收货地址：按同名属性复制到 ShopConsumerContact
 */
@Getter
@Setter
public class ShopConsumerContactDto {
    private Long id;

    //收货人
    private String username;

    private String phone;

    private String province;

    private String city;

    private String district;

    private String address;
}
