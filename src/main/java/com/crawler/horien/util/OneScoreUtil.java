/*
 * Lottery-number helpers: reading a stored lucky number for an issue from Redis, drawing random
 * ticket numbers from a consecutive range that starts at 100000001, picking one entry from a comma
 * list, and sampling distinct integers from a range.
 */
package com.crawler.horien.util;

import com.crawler.redis.utils.RedisManager;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OneScoreUtil {

	private static Logger logger = LoggerFactory.getLogger(OneScoreUtil.class);
	
	public static String open(Integer issueId, int num) {
		// Each issue has its own Redis key; clearCache removes the same key.
		String key = "ONE:SCORE:LUCKYNUM:ISSUE:"+issueId;
		String luckyNum = RedisManager.get(key);
		logger.info("{} => {}", key, luckyNum);
		// With no stored value, draws one number from all num tickets, with "0" as the bought
		// string; num 3 yields one of 100000001 to 100000003. The drawn value is not stored back.
		if(luckyNum == null || "".equals(luckyNum.trim())) {
			return getLotteryNum("0", num, 1);
		}
		return luckyNum;
	}
	
	public static void clearCache(Integer issueId) {
		String key = "ONE:SCORE:LUCKYNUM:ISSUE:"+issueId;
		RedisManager.remove(key);
	}
	
	public static String getLotteryNum(String hasBuyStr, int numCount, int buyCount) {
		StringBuilder all = new StringBuilder();
		for(int i = 0; i < numCount; i++) {
			// Ticket numbers run from 100000001 upward, one per index; those found within
			// hasBuyStr are skipped.
			String num = String.valueOf(100000001+i);
			if(hasBuyStr != null && hasBuyStr.contains(num)) {
				continue;
			}
			all.append(100000001+i).append(",");
		}
		String allStr = all.toString().replaceAll(",$", "");
		String[] least = allStr.split(",");
		
		List<String> list = Arrays.asList(least);
		// Arrays.asList is backed by the array, so the shuffle reorders it in place. The first
		// buyCount entries form the draw, and a buyCount above the remaining numbers throws
		// IndexOutOfBoundsException.
		Collections.shuffle(list, new SecureRandom());
		StringBuilder buyNum = new StringBuilder();
		
		for(int i = 0; i < buyCount; i++) {
			buyNum.append(list.get(i)).append(",");
		}
		return buyNum.toString().replaceAll(",$", "");
	}
	
    public static String getLottery(String hasBuyStr){
        String[] least = hasBuyStr.split(",");
        Random r =new SecureRandom();
        // Picks one comma-separated entry uniformly using SecureRandom.
        return least[r.nextInt(least.length)];
    }
	
	/**
	 * 获得和 A 相同下标的B的值
	 */
	public static String getSameIndexStr(String[] a, String[] b, String s) {
		for (int i = 0; i < a.length; i++) {
			if (s.equals(a[i])) {
				return b[i];
			}
		}
		// Returns the entry of b at the first index where a equals s, or an empty string when
		// there is no match; b must be at least as long as that index.
		return "";
	}

	/**
	 * @param min
	 *            最小数
	 * @param max
	 *            最大数
	 * @param n
	 *            抽取几位数
	 * @return 数组
	 */

	// 返回 最小值和最大值中间的n个不重复的数放到数组中。
	public static int[] randomArray(int min, int max, int n) {
		int len = max - min + 1;

		// Returns null unless the range is non-empty and n fits in it; min 1 and max 5 give len 5,
		// so n may be at most 5.
		if (max >= min && n <= len) {

			int[] source = new int[len];
			for (int i = min; i < min + len; i++)
				source[i - min] = i;

			int[] results = new int[n];
			Random rd = new SecureRandom();
			int index = 0;

			for (int i = 0; i < results.length; i++) {
				// Partial Fisher-Yates shuffle: pick a slot among the first len, then copy the
				// last live value into that slot and shrink. For source [1,2,3], picking index 0
				// gives 1, after which slot 0 holds 3 and len is 2, so no value repeats.
				index = rd.nextInt(len--);
				results[i] = source[index];
				source[index] = source[len];
			}

			return results;
		}

		return null;
	}
	
}
