// Stand-in for the maker's push message value.
package com.crawler.push.bean;

import com.alibaba.fastjson.JSONObject;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PushBody {

	private String title;

	private String content;

	private String icon;

	private Integer type;

	private JSONObject extra;
}
