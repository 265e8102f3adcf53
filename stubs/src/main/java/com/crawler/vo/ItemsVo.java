// Stand-in for the maker's list answer: {"items": [...]}.
package com.crawler.vo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ItemsVo<T> {

	private List<T> items;

	public ItemsVo(List<T> items) {
		this.items = items;
	}
}
