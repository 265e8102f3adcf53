/*
 * Keeps the activity navigation list in a static field that is filled on first read and replaced
 * whenever refresh runs. refresh fetches the raw config through the Spring-managed
 * SysConfigService and parses it with Jackson into Nav objects.
 */
package com.crawler.horien.common;

import com.crawler.component.SpringContextUtil;
import com.crawler.horien.config.JacksonObjectMapper;
import com.crawler.horien.sys.service.SysConfigService;
import com.crawler.horien.vo.Nav;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 活动图标导航：参数配置 ACTIVITY_NAV 中的 JSON 数组，保存在内存中，定时刷新
 */
public class ActivityNavManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(ActivityNavManager.class);

	private static final String CONFIG_ID = "ACTIVITY_NAV";

	/**
	 * Marked volatile so that a list assigned by refresh on one thread is seen by readers on other
	 * threads; it stays null until the first refresh.
	 */
	private static volatile List<Nav> navs;

	public static List<Nav> get() {
		if (navs == null) {
			refresh();
		}
		return navs;
	}

	/**
	 * 重新读取配置，未配置或配置有误时为空列表
	 */
	public static void refresh() {
		SysConfigService sysConfigService = SpringContextUtil.getBean(SysConfigService.class);
		String value = sysConfigService.get(CONFIG_ID);
		List<Nav> items = new ArrayList<Nav>();
		if (value != null && !"".equals(value)) {
			ObjectMapper objectMapper = new JacksonObjectMapper();
			try {
				items = objectMapper.readValue(value,
						objectMapper.getTypeFactory().constructCollectionType(List.class, Nav.class));
			} catch (IOException ex) {
				LOGGER.error(ex.getMessage(), ex);
			}
		}
		// The field is assigned once, at the end, so readers never see a half-built list; a parse
		// failure publishes the empty list.
		navs = items;
	}
}
