/*
 * Holds agreement text and, when Jackson writes it out, passes the text through
 * RichTextSerializer.
 */
package com.crawler.horien.sys.model;

import com.crawler.richtext.serializer.RichTextSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

public class SysAgreement
{
	private String content;

	/**
	 * Only JSON output is affected; setContent stores the text as given.
	 */
	@JsonSerialize(using = RichTextSerializer.class)
	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
	
}
