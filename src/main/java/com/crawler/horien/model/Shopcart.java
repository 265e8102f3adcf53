/*
 * Plain Lombok bean for one cart line: the user, the goods and the chosen property item, the
 * quantity, and the buy-now and delete flags.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 购物车
 */
@Getter
@Setter
public class Shopcart {
    private Long shopcartId;
    private Long userId;
    private Long goodsId;
    private Long goodsPropItemId;
    private Integer num;
    private Integer isBuyNow;
    private Integer isDel;
    private Date createTime;
}
