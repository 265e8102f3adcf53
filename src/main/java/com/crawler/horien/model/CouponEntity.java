/*
 * Plain Lombok bean for one coupon held by a user, tying couponId to userId with status, push and
 * delete flags and a validity window.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CouponEntity {
	private Long couponListId;
	private Integer couponId;
	private Long userId;
	private Integer status;
	private Integer isPush;
	private Integer isDel;
	private Date startTime;
	private Date endTime;
	private Date useTime;
	private Date createTime;
	private Date updateTime;
}
