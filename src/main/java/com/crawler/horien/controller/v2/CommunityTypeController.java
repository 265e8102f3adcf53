/*
 * Exposes the version 2.0 community type endpoints as a hierarchy read through
 * CommunityTypeService. The endpoints return the direct children of a parent, one type with its
 * direct children, or the full tree. The list and tree endpoints wrap their results in ItemsVo.
 */
package com.crawler.horien.controller.v2;

import com.crawler.horien.community.service.CommunityTypeService;
import com.crawler.horien.model.CommunityType;
import com.crawler.horien.vo.CommunityTypeVo;
import com.crawler.utils.BeanUtils;
import com.crawler.vo.ItemsVo;
import com.crawler.waf.annotations.ApiVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("v2CommunityTypeController")
@RequestMapping("v{version}/community/types")
@ApiVersion(2.0f)
public class CommunityTypeController {

	@Autowired
	private CommunityTypeService communityTypeService;

	/**
	 * With no parentId the default 0 returns the top-level types. Any other value returns that
	 * type's direct children.
	 */
	@RequestMapping(value = "list", method = RequestMethod.GET)
	public ItemsVo findList(@RequestParam(value = "parentId", required = false, defaultValue = "0") Long parentId) {
		List<CommunityTypeVo> items = communityTypeService.findList(parentId);
		return new ItemsVo(items);
	}

	/**
	 * Converts the stored type to its vo and then adds one level of children. Only digits match
	 * the id segment, so "list" routes to findList.
	 */
	@RequestMapping(value = "/{id:\\d+}", method = RequestMethod.GET)
	public CommunityTypeVo get(@PathVariable("id") Long id) {
		CommunityType communityType = communityTypeService.get(id);
		CommunityTypeVo vo = BeanUtils.convert(communityType, CommunityTypeVo.class);
		// Children are looked up only when conversion yields a vo. Otherwise the method returns
		// null.
		if (vo != null) {
			List<CommunityTypeVo> children = communityTypeService.findList(id);
			vo.setChildren(children);
		}
		return vo;
	}

	/**
	 * The mapping on the bare types path returns the whole hierarchy as built by the service.
	 */
	@RequestMapping(method = RequestMethod.GET)
	public ItemsVo tree() {
		List<CommunityTypeVo> items = communityTypeService.getTree();
		return new ItemsVo(items);
	}
}
