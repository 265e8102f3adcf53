/*
 * Request fields for entering a community activity: the work, its description, contact name, phone
 * and address id.
 */
package com.crawler.horien.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ActivityUserDto {
    private Integer activityId;

    //作品
    private String works;

    private String description;

    private String name;

    private String phone;

    private Long addressId;
}
