/*
 * Drains the Redis list of failed CCS sync records and retries each one through
 * CcsUtil.convertWinning. exec pops records from the right end, parses each from JSON into a
 * CcsConsume, and pushes any record that fails again onto a second list. It polls every 200 ms and
 * stops once a pop comes back empty at least one minute after the last record it handled. main
 * runs exec once.
 */
package com.crawler.horien.common.ccs;

import com.alibaba.fastjson.JSON;
import com.crawler.redis.utils.RedisManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class CcsFailSyncUtils {
	public static final String REDIS_SYNC_FAIL_KEY = "horien.ccs.sync.fail";
	/**
	 * Records that fail on retry are only pushed here; exec never reads this list.
	 */
	public static final String REDIS_FAIL_KEY = "horien.ccs.sync.fail.temp";
	public static final Logger LOGGER = LoggerFactory.getLogger(CcsFailSyncUtils.class);

	public static void exec() {
		Jedis jedis = null;
		long startTime = System.currentTimeMillis();
		try {
			jedis = RedisManager.getJedis();
			String data = jedis.rpop(REDIS_SYNC_FAIL_KEY);
			// Keeps looping while records arrive, or while fewer than 60,000 ms have passed since
			// startTime.
			while (data != null || (System.currentTimeMillis() - startTime< 1000 * 60)) {
				if (data != null) {
					CcsConsume ccsConsume = JSON.parseObject(data, CcsConsume.class);
					boolean syncStatus = false;
					try {
						LOGGER.info("{} - {} - {}", ccsConsume.getMobile(), ccsConsume.getAmount(), ccsConsume.getOrderNo());
						syncStatus = CcsUtil.convertWinning(ccsConsume.getMobile(), ccsConsume.getAmount(),ccsConsume.getOrderNo());
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
					}
					// A thrown exception leaves syncStatus false, so it counts as a failure just
					// like a false result.
					if (!syncStatus) {
						jedis.rpush(REDIS_FAIL_KEY, data);
					}
					// Resetting the clock means the one-minute idle window counts from the last
					// record handled, not from the start.
					startTime = System.currentTimeMillis();
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				data = jedis.rpop(REDIS_SYNC_FAIL_KEY);
			}
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
	}
	
	public static void main(String[] args) {
		exec();
	}
}
