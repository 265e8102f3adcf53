/*
 * Declares category lookup by id, children of a parent, and the full category tree.
 */
package com.crawler.horien.community.service;

import com.crawler.horien.model.CommunityType;
import com.crawler.horien.vo.CommunityTypeVo;

import java.util.List;

/**
 * 社区文章分类接口
 */
public interface CommunityTypeService {

	public CommunityType get(Long id);

	public List<CommunityTypeVo> findList(Long parentId); 


	public List<CommunityTypeVo> getTree();

}
