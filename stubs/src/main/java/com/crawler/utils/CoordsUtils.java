// Stand-in for the maker's com.crawler.utils.CoordsUtils: GCJ-02 (Amap/WeChat) to BD-09 (Baidu) coordinates.
package com.crawler.utils;

public class CoordsUtils {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * converts a GCJ-02 point to BD-09
	 *
	 * @return {latitude, longitude} in BD-09
	 */
	public static double[] gcj2bd(double latitude, double longitude) {
		double x = longitude;
		double y = latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double bdLongitude = z * Math.cos(theta) + 0.0065;
		double bdLatitude = z * Math.sin(theta) + 0.006;
		return new double[] { bdLatitude, bdLongitude };
	}
}
