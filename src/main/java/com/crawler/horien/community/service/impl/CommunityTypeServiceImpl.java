/*
 * Serves community categories from CommunityTypeDao. findList filters on a parent_id condition
 * passed in a map. getTree loads the list returned for a null parent and groups it by parent id.
 * It takes the group under parent id 0 as the roots, and buildNodes attaches the child lists to
 * them recursively.
 */
package com.crawler.horien.community.service.impl;

import com.crawler.horien.community.service.CommunityTypeService;
import com.crawler.horien.dao.CommunityTypeDao;
import com.crawler.horien.model.CommunityType;
import com.crawler.horien.vo.CommunityTypeVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 社区文章分类接口
 */
@Service
public class CommunityTypeServiceImpl implements CommunityTypeService {

	@Resource
	private CommunityTypeDao communityTypeDao;

	@Override
	public CommunityType get(Long id) {
		return this.communityTypeDao.selectByPrimaryKey(id);
	}

	@Override
	public List<CommunityTypeVo> findList(Long parentId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("parent_id", parentId);
		return this.communityTypeDao.selectList(map);
	}

	@Override
	public List<CommunityTypeVo> getTree() {
		List<CommunityTypeVo> list = this.findList(null);
		// 按父节点分组
		Map<Long, List<CommunityTypeVo>> map = new HashMap<Long, List<CommunityTypeVo>>();
		for (CommunityTypeVo item : list) {
			Long parentId = item.getParentId();
			// Example: A(id 1, parent 0), B(id 2, parent 1) and C(id 3, parent 1) give the map
			// {0:[A], 1:[B, C]}, so the tree is [A] and A's children are [B, C].
			List<CommunityTypeVo> items = map.containsKey(parentId) ? map.get(parentId) : new ArrayList<CommunityTypeVo>();
			items.add(item);
			map.put(parentId, items);
		}
		List<CommunityTypeVo> tree = new ArrayList<CommunityTypeVo>();
		// Roots are items whose parentId is 0. If there are none, the returned tree is
		// empty.
		for (CommunityTypeVo levelOne : map.containsKey(new Long(0)) ? map.get(new Long(0)) : new ArrayList<CommunityTypeVo>()) {
			buildNodes(levelOne, map);
			tree.add(levelOne);
		}
		return tree;
	}

	/**
	 * A node with no group in the map keeps its children unset; the list it receives is the map's
	 * own list object, not a copy.
	 */
	private void buildNodes (CommunityTypeVo node, Map<Long, List<CommunityTypeVo>> map) {
		if (map.containsKey(node.getCommunityTypeId())) {
			List<CommunityTypeVo> children = map.get(node.getCommunityTypeId());
			for (CommunityTypeVo child : children) {
				buildNodes(child, map);
			}
			node.setChildren(children);
		}
	}
}
