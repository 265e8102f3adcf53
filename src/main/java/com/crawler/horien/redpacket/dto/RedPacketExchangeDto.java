/*
 * Carries an exchange option id and a credit value as nullable Integer fields, with plain getters
 * and setters and no checks.
 */
package com.crawler.horien.redpacket.dto;

public class RedPacketExchangeDto {
    private Integer optionId;
    private Integer credit;

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public Integer getCredit() {
        return credit;
    }

    public void setCredit(Integer credit) {
        this.credit = credit;
    }
}
