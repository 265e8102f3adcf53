// Stand-in for the maker's settings reader: new ConfigProperties("x.properties") reads that classpath file.
package com.selnetix.configuration.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigProperties {

	private final Properties properties = new Properties();

	public ConfigProperties(String name) {
		InputStream in = ConfigProperties.class.getClassLoader().getResourceAsStream(name);
		if (in != null) {
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + name, e);
			}
		}
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}
}
