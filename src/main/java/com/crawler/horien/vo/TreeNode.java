/*
 * A region tree node with id, name and child nodes; children stays null until set.
 */
package com.crawler.horien.vo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 地区树节点
 */
@Getter
@Setter
public class TreeNode {
    private String id;

    private String name;

    private List<TreeNode> children;
}
