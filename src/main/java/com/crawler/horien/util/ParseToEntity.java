/*
 * Converts between a flat string map and an <xml> message: ArrayToXml wraps each entry in a CDATA
 * element, and doXMLParse reads the root's direct children back into a map.
 */
package com.crawler.horien.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 微信支付的 XML 报文与参数 Map 互转
 */
public class ParseToEntity {

	/**
	 * 参数转为 &lt;xml&gt;&lt;name&gt;&lt;![CDATA[value]]&gt;&lt;/name&gt;...&lt;/xml&gt;
	 */
	public static String ArrayToXml(Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Entries follow the map's iteration order; a null value becomes an empty CDATA
			// section.
			sb.append('<').append(entry.getKey()).append("><![CDATA[")
					.append(entry.getValue() == null ? "" : entry.getValue())
					.append("]]></").append(entry.getKey()).append('>');
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/**
	 * 解析根元素下的子元素为 名称-文本 Map
	 */
	public static Map<String, String> doXMLParse(String xml) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Any DOCTYPE makes parse throw, so entity declarations are never expanded.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		Document doc = dbf.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Only direct children of the root are read; a nested element gives the joined text of its
		// descendants, and a repeated name keeps the last value.
		NodeList children = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Skips whitespace text between elements, so <xml><a><![CDATA[1]]></a></xml> gives
			// {a=1}.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				map.put(node.getNodeName(), node.getTextContent());
			}
		}
		return map;
	}
}
