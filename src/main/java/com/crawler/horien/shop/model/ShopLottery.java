package com.crawler.horien.shop.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 门店抽奖
 */
@Getter
@Setter
public class ShopLottery {
    private Integer id;
    private String name;
    // 每次抽奖消耗的抽奖券
    private Integer ticket;
    // 1: 仅定制单 0: 仅非定制单 null: 不限
    private Integer customized;
    // The id lists below are comma-wrapped, e.g. ",3,7,"
    private String brandCategoryIds;
    private String shopIds;
    private String district;
    private String city;
    private String province;
    private String agentIds;
    private Date beginTime;
    private Date endTime;

    /**
     * The ids of brandCategoryIds; empty when none are set.
     */
    public List<Integer> getBrandIdList() {
        List<Integer> ids = new ArrayList<Integer>();
        if (brandCategoryIds != null) {
            for (String item : brandCategoryIds.split(",")) {
                if (!item.trim().isEmpty()) {
                    ids.add(Integer.valueOf(item.trim()));
                }
            }
        }
        return ids;
    }
}
