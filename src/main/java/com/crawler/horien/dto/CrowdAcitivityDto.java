package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 众筹活动参与人数，以 JSON 存于 redis
 */
@Getter
@Setter
public class CrowdAcitivityDto {
    private Integer crowdActivityId;

    //需要人数
    private Long needPerson;

    //已参与人数
    private Long joinPerson;
}
