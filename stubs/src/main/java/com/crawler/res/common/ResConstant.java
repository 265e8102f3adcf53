// Stand-in for the maker's upload constants.
package com.crawler.res.common;

import java.io.File;

public class ResConstant {

	/** width an uploaded image is scaled down to when the caller gives none */
	public static final int MAX_WIDTH = 1080;

	/** most bytes an uploaded image is kept at */
	public static final int LIMIT_SIZE = 1024 * 1024;

	/** folder for temporary files, ending with a separator */
	public static final String TEMP_PATH = System.getProperty("java.io.tmpdir").replaceAll("[/\\\\]+$", "")
			+ File.separator;
}
