package com.crawler.horien.service;

import com.crawler.horien.vo.BannerVo;

import java.util.List;
import java.util.Map;

public interface BannerService {

	/**
	 * 根据分类查询图片列表
	 * @param params
	 * @return
	 */
	List<BannerVo> findBannerList(Map<String, Object> params);

	/**
	 * 获取首页广告
	 * @return
	 */
	public BannerVo findIndexAd();


	/**
	 * 首页分类页
	 * @param type
	 * @return
	 */
	List<BannerVo> findList(Integer type);

	/**
	 * findWelcome takes no arguments and returns a single BannerVo, not a list.
	 */
	BannerVo findWelcome();


}
