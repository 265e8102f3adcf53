/*
 * Bundles banners, type list and the current user's "mine" view into one response object. It is a
 * plain holder with no logic.
 */
package com.crawler.horien.community.vo;

import com.crawler.horien.vo.BannerVo;
import com.crawler.horien.vo.CommunityTypeVo;

import java.util.List;

public class CommunityInitialVo {
	
	private List<BannerVo> banners;
	
	private List<CommunityTypeVo> types;
	
	private CommunityMineVo mine;

	public List<BannerVo> getBanners() {
		return banners;
	}

	public void setBanners(List<BannerVo> banners) {
		this.banners = banners;
	}

	public List<CommunityTypeVo> getTypes() {
		return types;
	}

	public void setTypes(List<CommunityTypeVo> types) {
		this.types = types;
	}

	public CommunityMineVo getMine() {
		return mine;
	}

	public void setMine(CommunityMineVo mine) {
		this.mine = mine;
	}
}
