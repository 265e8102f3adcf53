package com.crawler.horien.user.model;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * 会员等级
 */
@Getter
@Setter
public class Vip {
    private Integer id;
    private String name;
    // 图标地址，逗号分隔
    private String icon;
    private Integer threshold;
    private BigDecimal discount;
    private Integer lotteryTicket;
    private Integer days;

    /**
     * The index-th of the comma-separated icons, or null when there is none.
     */
    public String getIcon(Integer index) {
        if (icon == null) {
            return null;
        }
        String[] icons = icon.split(",");
        return index < icons.length ? icons[index].trim() : null;
    }
}
