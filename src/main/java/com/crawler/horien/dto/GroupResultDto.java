/*
 * Carries a group result's id, needed and current person counts, and state, all as boxed Integers
 * that stay null until set.
 */
package com.crawler.horien.dto;

public class GroupResultDto {
    private Integer groupResultId;
    /**
     * Nothing here ties currentPerson to needPerson, so either may exceed the other.
     */
    private Integer needPerson;
    private Integer currentPerson;
    private Integer state;

    public Integer getGroupResultId() {
        return groupResultId;
    }

    public void setGroupResultId(Integer groupResultId) {
        this.groupResultId = groupResultId;
    }

    public Integer getNeedPerson() {
        return needPerson;
    }

    public void setNeedPerson(Integer needPerson) {
        this.needPerson = needPerson;
    }

    public Integer getCurrentPerson() {
        return currentPerson;
    }

    public void setCurrentPerson(Integer currentPerson) {
        this.currentPerson = currentPerson;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
