/*
 * Reads goods types and shapes them into a two-level tree. Types with parent id 0 become roots,
 * and every type whose parent id equals a root's id is listed as that root's child. Types deeper
 * than that are attached nowhere, and a null or empty DAO result yields an empty list.
 */
package com.crawler.horien.service.impl;

import com.crawler.horien.dao.GoodsTypeDao;
import com.crawler.horien.service.GoodsTypeService;
import com.crawler.horien.vo.GoodsSortTypeVo;
import com.crawler.horien.vo.GoodsTypeVo;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class GoodsTypeServiceImpl implements GoodsTypeService {
	
	@Resource
	private GoodsTypeDao goodsTypeDao;

	@Override
	public List<GoodsTypeVo> findList(Integer parentId) {
		return goodsTypeDao.findList(parentId);
	}

	@Override
	public List<GoodsSortTypeVo> getTree() {
		// The whole tree is built from this single DAO result, so every child scan below runs over
		// the same list.
		List<GoodsTypeVo> list = goodsTypeDao.findList(null);
		List<GoodsSortTypeVo> sortTypeVos = new ArrayList<>();
		List<GoodsTypeVo> childList = null;
		GoodsSortTypeVo sortTypeVo = null;
		if(list!=null&&list.size()>0) {
			for (GoodsTypeVo vo : list) {
				if(vo.getParentId() == 0) {
					sortTypeVo = new GoodsSortTypeVo();
					sortTypeVo.setGoodsTypeId(vo.getGoodsTypeId());
					sortTypeVo.setTypeName(vo.getTypeName());
					sortTypeVos.add(sortTypeVo);
				}
			}
			if(sortTypeVos!=null&&sortTypeVos.size()>0) {
				for (GoodsSortTypeVo vo : sortTypeVos) {
					childList = new ArrayList<>();
					// Each root rescans the full list, so the work grows with the number of roots
					// times the number of types.
					for (GoodsTypeVo to : list) {
						if(vo.getGoodsTypeId().equals(to.getParentId())) {
							childList.add(to);
						}
					}
					vo.setChildTypeList(childList);
				}
			}
		}
		return sortTypeVos;
	}

}
