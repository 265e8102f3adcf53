/*
 * Mutable bean for one product rating, with the rater, a star value held as a string, and the
 * time.
 */
package com.crawler.horien.vo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EvaluateVo {
    private Long evaluateId;
    private Long goodsId;
    private Long userId;
    private String nickName;
    private String portrait;
    private String star;
    private Date createTime;
}
