/*
 * Pairs a rule id with a count of 天南星, the per-time-period tally named in the class comment; both
 * fields stay null until set.
 */
package com.crawler.horien.vo;

/**
 * 喝碗天南星时间段统计
 */
public class CoinStats {
    private Integer ruleId;//规则id
    private Integer num;//天南星数量

    public Integer getRuleId() {
        return ruleId;
    }

    public void setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
}
