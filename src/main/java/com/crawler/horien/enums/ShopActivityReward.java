/*
 * Each constant pairs a stored value, a stage number and a display name. In all four constants
 * value and step are equal, but they are separate fields.
 */
package com.crawler.horien.enums;

/**
 * 门店活动奖励。step 为任务阶段：分享、领取、消费依次推进
 */
public enum ShopActivityReward {
    SHARE(1, 1, "分享奖励"),
    RECEIVE(2, 2, "领取奖励"),
    CONSUME(3, 3, "消费奖励"),
    CHECK(4, 4, "核销奖励");

    private int value;
    private int step;
    private String name;

    ShopActivityReward(int value, int step, String name) {
        this.value = value;
        this.step = step;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public int getStep() {
        return step;
    }

    public String getName() {
        return name;
    }
}
