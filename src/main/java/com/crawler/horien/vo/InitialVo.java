/*
 * Groups a list of Nav entries, a version string, a discount flag, a BannerVo and an array of
 * template id strings into one mutable holder with plain accessors.
 */
package com.crawler.horien.vo;

import java.util.List;

public class InitialVo {
    //活动图标导航
    private List<Nav> activityNavs;
    private String version;
    /**
     * A primitive boolean, so it reads false until set, while the reference fields start as null.
     */
    private boolean supportDiscount;
    private BannerVo welcome;
    private String[] subscribeTemplateIds;

    public List<Nav> getActivityNavs() {
        return activityNavs;
    }

    public void setActivityNavs(List<Nav> activityNavs) {
        this.activityNavs = activityNavs;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isSupportDiscount() {
        return supportDiscount;
    }

    public void setSupportDiscount(boolean supportDiscount) {
        this.supportDiscount = supportDiscount;
    }

    public BannerVo getWelcome() {
		return welcome;
	}

	public void setWelcome(BannerVo welcome) {
		this.welcome = welcome;
	}

	/**
	 * The array itself is returned, so a caller writing into it changes this object's contents.
	 */
	public String[] getSubscribeTemplateIds() {
        return subscribeTemplateIds;
    }

    public void setSubscribeTemplateIds(String[] subscribeTemplateIds) {
        this.subscribeTemplateIds = subscribeTemplateIds;
    }
}
