/*
 * Mutable category node; children holds nested nodes of the same type, so categories form a tree.
 */
package com.crawler.horien.vo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 社区分类及其子分类
 */
@Getter
@Setter
public class CommunityTypeVo {
    private Long communityTypeId;

    //父分类id，0 为一级分类
    private Long parentId;

    private String typeName;

    private List<CommunityTypeVo> children;
}
