/*
 * Mutable bean for one product question by a user, with its reply text and reply flag.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ConsultVo {
    private Long consultId;
    private Long goodsId;
    private Long userId;
    private String nickName;
    private String portrait;
    private String content;
    //是否已回复 1->是
    private Integer isReply;
    private String reply;
    private Date createTime;
}
