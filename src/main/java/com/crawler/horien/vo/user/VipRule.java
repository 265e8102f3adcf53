package com.crawler.horien.vo.user;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员规则，系统配置 VIP_RULE
 */
@Getter
@Setter
public class VipRule {
}
