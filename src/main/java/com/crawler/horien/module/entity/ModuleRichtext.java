/*
 * Carries a module's rich-text content; when serialized to JSON, content is written through
 * RichTextSerializer rather than as a plain string.
 */
package com.crawler.horien.module.entity;

import com.crawler.richtext.serializer.RichTextSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

public class ModuleRichtext extends ModuleBase{
	private String content;//富文本内容

	@JsonSerialize(using = RichTextSerializer.class)
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
