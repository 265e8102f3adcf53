/*
 * Holds one phone-change record: the old number, the new number and the change time.
 */
package com.crawler.horien.common.ccs;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * CCS 会员修改手机号记录
 */
@Getter
@Setter
public class CcsChangePhone {
	private String oldMobile;
	private String newMobile;
	private Date changeDate;
}
