/*
 * Plain Lombok bean for a coupon with its expiry value and unionId.
 */
package com.crawler.horien.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Coupon {
	private Integer couponId;
	private Integer expiryDate;
	private Integer unionId;
}
