// Stand-in for the maker's social-platform settings: reads classpath social.properties.
package com.crawler.social.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SocialProperties {

	private static final Properties PROPERTIES = new Properties();

	static {
		InputStream in = SocialProperties.class.getClassLoader().getResourceAsStream("social.properties");
		if (in != null) {
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				PROPERTIES.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read social.properties", e);
			}
		}
	}

	public static String getProperty(String key) {
		return PROPERTIES.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return PROPERTIES.getProperty(key, defaultValue);
	}
}
