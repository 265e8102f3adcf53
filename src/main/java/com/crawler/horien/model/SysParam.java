package com.crawler.horien.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * 系统参数，在 beginTime 至 endTime 内有效
 */
@Getter
@Setter
public class SysParam {
    private String value;
    private Date beginTime;
    private Date endTime;
}
