// Stand-in for the maker's WAF settings reader: classpath waf.properties, a JVM system property of the same key wins.
package com.crawler.waf.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class WafProperties {

	private static final String FILE = "waf.properties";

	private static final Properties PROPERTIES = load();

	private static Properties load() {
		Properties properties = new Properties();
		InputStream in = WafProperties.class.getClassLoader().getResourceAsStream(FILE);
		if (in != null) {
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + FILE, e);
			}
		}
		return properties;
	}

	public static String getProperty(String key) {
		String value = System.getProperty(key);
		return value != null ? value : PROPERTIES.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value != null ? value : defaultValue;
	}

	public static int getPropertyForInteger(String key, String defaultValue) {
		return Integer.parseInt(getProperty(key, defaultValue).trim());
	}
}
