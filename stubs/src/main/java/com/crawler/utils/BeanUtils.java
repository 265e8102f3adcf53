// Stand-in for the maker's com.crawler.utils.BeanUtils: bean conversion and JSON (snake_case, as the API) with fastjson.
package com.crawler.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.util.ArrayList;
import java.util.List;

public class BeanUtils {

	private static final SerializeConfig SERIALIZE_CONFIG = new SerializeConfig();
	private static final ParserConfig PARSER_CONFIG = new ParserConfig();

	static {
		SERIALIZE_CONFIG.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
		PARSER_CONFIG.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
	}

	/**
	 * copies the properties of source that target's class has (by name, types converted) into a new target
	 */
	public static <T> T convert(Object source, Class<T> clazz) {
		if (source == null) {
			return null;
		}
		return ((JSONObject) JSON.toJSON(source)).toJavaObject(clazz);
	}

	public static <T> List<T> convert(List<?> source, Class<T> clazz) {
		if (source == null) {
			return null;
		}
		List<T> items = new ArrayList<T>(source.size());
		for (Object item : source) {
			items.add(convert(item, clazz));
		}
		return items;
	}

	/**
	 * same as {@link #convert(Object, Class)}
	 */
	public static <T> T transfer(Object source, Class<T> clazz) {
		return convert(source, clazz);
	}

	public static String toJSONString(Object value) {
		return JSON.toJSONString(value, SERIALIZE_CONFIG);
	}

	public static <T> List<T> parseList(String text, Class<T> clazz) {
		return JSON.parseArray(text, clazz, PARSER_CONFIG);
	}
}
