/*
 * Holds a goods property's id and name with the id of its parent.
 */
package com.crawler.horien.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PropVo {
    private Long goodsPropId;
    private Long parentId;
    private String propName;
}
