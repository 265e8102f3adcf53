// Stand-in for the maker's com.crawler.utils.ThreadUtils: sleep without a checked exception.
package com.crawler.utils;

public class ThreadUtils {

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
