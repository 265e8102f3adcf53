/*
 * Plain bean carrying one live broadcast's statistics: a name, a cost, watch seconds and counts,
 * per-entry watch details, the online peak, the comment count, publish seconds and an online
 * detail value. The fields use snake_case and the accessors keep it, as in getWatch_seconds, so
 * the JavaBeans property names come out as watch_seconds and similar, matching the fields.
 */
package com.crawler.horien.model;

import net.sf.json.JSONArray;

public class LiveReport {

	/**
	 * All fields are boxed types, so null means a value was never set, as distinct from zero.
	 */
	private Integer id;
	private String name;
	private Double cost;
	private Integer watch_seconds;
	private Integer watch_times;
	/**
	 * This is a json-lib JSONArray; the setter stores the caller's array reference and the getter
	 * returns it, so changes to either side affect this report.
	 */
	private JSONArray watch_times_detail;
	private Integer online_peak;
	private Integer comments_count;
	private Integer publish_seconds;
	/**
	 * Unlike watch_times_detail, this is a single Integer, not an array.
	 */
	private Integer online_detail;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getCost() {
		return cost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public Integer getWatch_seconds() {
		return watch_seconds;
	}

	public void setWatch_seconds(Integer watch_seconds) {
		this.watch_seconds = watch_seconds;
	}

	public Integer getWatch_times() {
		return watch_times;
	}

	public void setWatch_times(Integer watch_times) {
		this.watch_times = watch_times;
	}

	public JSONArray getWatch_times_detail() {
		return watch_times_detail;
	}

	public void setWatch_times_detail(JSONArray watch_times_detail) {
		this.watch_times_detail = watch_times_detail;
	}

	public Integer getOnline_peak() {
		return online_peak;
	}

	public void setOnline_peak(Integer online_peak) {
		this.online_peak = online_peak;
	}

	public Integer getComments_count() {
		return comments_count;
	}

	public void setComments_count(Integer comments_count) {
		this.comments_count = comments_count;
	}

	public Integer getPublish_seconds() {
		return publish_seconds;
	}

	public void setPublish_seconds(Integer publish_seconds) {
		this.publish_seconds = publish_seconds;
	}

	public Integer getOnline_detail() {
		return online_detail;
	}

	public void setOnline_detail(Integer online_detail) {
		this.online_detail = online_detail;
	}

}
