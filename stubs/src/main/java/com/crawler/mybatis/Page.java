// Stand-in for the maker's MyBatis page: a mapper method given one is counted and limited by PageInterceptor.
package com.crawler.mybatis;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Page<T> {

	private int pageNo;

	private int pageSize;

	private int totalCount;

	/** Column list for ORDER BY, e.g. "a.is_sticky DESC,a.visit_num DESC"; empty keeps the mapper's order. */
	private String orderBy;

	private List<T> items;

	public Page(int pageSize, int pageNo) {
		this.pageSize = pageSize;
		this.pageNo = pageNo;
	}
}
