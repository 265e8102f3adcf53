/*
 * Adds a creation time to the key fields inherited from SendUserKey.
 */
package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 优惠券发放记录
 */
@Getter
@Setter
public class SendUser extends SendUserKey {
    private Date createTime;
}
