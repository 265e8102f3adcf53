/*
 * One participation entry for display: who took part, how many, and when.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RecordVo {
    private Long userId;

    private String nickName;

    private String portrait;

    //参与数量
    private Long buyNum;

    private Date createTime;
}
