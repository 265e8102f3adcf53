// Stand-in for the maker's single-value answer: {"data": value}.
package com.crawler.vo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ObjectVo {

	private Object data;

	public static ObjectVo from(Object data) {
		ObjectVo vo = new ObjectVo();
		vo.setData(data);
		return vo;
	}
}
