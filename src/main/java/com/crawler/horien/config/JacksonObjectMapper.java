/*
 * Spring-managed ObjectMapper with all its settings applied once in the constructor. It governs
 * time zone, quoting, property naming, enum handling and unknown fields for JSON read and written
 * through this bean.
 */
package com.crawler.horien.config;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.util.TimeZone;

import org.springframework.stereotype.Component;

@Component
public class JacksonObjectMapper extends ObjectMapper {
	
	private static final long serialVersionUID = -624755482354300157L;
	
	public JacksonObjectMapper() {
        // 设置地点为中国 
        super.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // 允许出现单引号  
        super.enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);  
        super.enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);  
        // Beans with no properties serialize as {} instead of throwing.
        super.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);  
        //设置大写变小写下划线
        super.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
        
        super.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);
        // Map entries with null values are left out of the output.
        super.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        
        super.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
		// 忽略 json 字符串中不识别的属性
		super.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		
        //注解处理
        super.setAnnotationIntrospector(new JacksonAnnotationIntrospector());
    }

}
