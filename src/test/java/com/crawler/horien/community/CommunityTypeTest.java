/*
 * Checks both generations of community type endpoints against types inserted through the base
 * helper, where parent id 0 marks a top-level type and status 1 hides a type from every listing,
 * child lists and trees included. Types come back in insertion order.
 */
package com.crawler.horien.community;

import static org.hamcrest.CoreMatchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

/**
 * D1: community types, v1 (PageHelper pages) and v2 (list, one with its children, tree); disabled types are left out.
 */
public class CommunityTypeTest extends CommunityTestBase {

	@Test
	public void v1ListsTopTypesOneTypeAndChildren() throws Exception {
		long a = type(0, "穿搭", 0);
		type(0, "晒单", 0);
		type(0, "停用", 1);
		type(a, "街拍", 0);
		type(a, "通勤", 0);

		mvc.perform(get("/community/type")).andExpect(status().isOk())
				.andExpect(jsonPath("$.total", is(2)))
				.andExpect(jsonPath("$.list[*].type_name", is(list("穿搭", "晒单"))));
		mvc.perform(get("/community/type/" + a)).andExpect(jsonPath("$.type_name", is("穿搭")));
		// Paging with size 1 still reports both children in total but returns only the first.
		mvc.perform(get("/community/type/child").param("parent_id", "" + a).param("size", "1"))
				.andExpect(jsonPath("$.total", is(2)))
				.andExpect(jsonPath("$.list[*].type_name", is(list("街拍"))));
	}

	@Test
	public void v2ListsGetsWithChildrenAndBuildsTree() throws Exception {
		// With no types stored, the tree is an empty items array.
		mvc.perform(get("/v2/community/types")).andExpect(status().isOk()).andExpect(jsonPath("$.items.length()", is(0)));
		long a = type(0, "穿搭", 0);
		long b = type(0, "晒单", 0);
		type(a, "街拍", 0);
		type(b, "开箱", 0);
		type(b, "停用", 1);

		mvc.perform(get("/v2/community/types/list"))
				.andExpect(jsonPath("$.items[*].type_name", is(list("穿搭", "晒单"))));
		// The disabled child of b is dropped from its children.
		mvc.perform(get("/v2/community/types/" + b))
				.andExpect(jsonPath("$.type_name", is("晒单")))
				.andExpect(jsonPath("$.children[*].type_name", is(list("开箱"))));
		// Each top type carries only its own enabled children.
		mvc.perform(get("/v2/community/types"))
				.andExpect(jsonPath("$.items[*].type_name", is(list("穿搭", "晒单"))))
				.andExpect(jsonPath("$.items[0].children[*].type_name", is(list("街拍"))))
				.andExpect(jsonPath("$.items[1].children[*].type_name", is(list("开箱"))));
	}
}
