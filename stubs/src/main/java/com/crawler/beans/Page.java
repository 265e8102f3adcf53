// Stand-in for the maker's other page bean: paged by com.crawler.mybatis.PageInterceptor like com.crawler.mybatis.Page.
package com.crawler.beans;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Page<T> {

	private int pageNo;

	private int pageSize;

	private int totalCount;

	private List<T> items;

	public Page(int pageSize, int pageNo) {
		this.pageSize = pageSize;
		this.pageNo = pageNo;
	}

	/** Offset of the page's first row. */
	public int getFirst() {
		return (pageNo - 1) * pageSize;
	}
}
