/*
 * Mutable banner bean: event type, image, target id, link and update time.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BannerVo {
    //事件类型，见 EventUtils.convertUrl
    private String eventType;

    //图片地址
    private String image;

    private Long targetId;

    private String link;

    private Date updateTime;
}
