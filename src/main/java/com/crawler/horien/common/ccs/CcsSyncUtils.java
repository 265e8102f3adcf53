/*
 * Starts a background pool of workers that drain the CCS sync queue in Redis and send each record
 * to CcsUtil.convertWinning. awakeSync does nothing when the thread count is 0 or when the last
 * start was under a minute ago. Otherwise it takes a Redis lock and starts one thread that
 * launches LOTTERY_SYNC_THREADS workers. Each worker pops records from the left of the sync list
 * and pushes failures onto the list that CcsFailSyncUtils drains. The launching thread waits for
 * every worker to end and then releases the lock.
 */
package com.crawler.horien.common.ccs;

import com.alibaba.fastjson.JSON;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.DateUtils;
import com.crawler.utils.StringUtils;
import com.crawler.waf.config.WafProperties;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class CcsSyncUtils {
	public static final String REDIS_SYNC_KEY = "horien.ccs.sync";
	public static final String REDIS_SYNC_FAIL_KEY = "horien.ccs.sync.fail";
	/**
	 * The six-digit random suffix is chosen once when the class loads, so each process almost
	 * always gets its own lock key.
	 */
	public static final String SYNC_LOCK_KEY = String.format("ccs:sync:%s", StringUtils.getRandomNumString(6));
	public static final Logger LOGGER = LoggerFactory.getLogger(CcsSyncUtils.class);
	/**
	 * Read from the property lottery.sync.thread.num, with a default of 0; awakeSync treats 0 as
	 * syncing turned off.
	 */
	public static final int LOTTERY_SYNC_THREADS =  WafProperties.getPropertyForInteger("lottery.sync.thread.num",
			"0");
	
	//最后唤醒时间
	private static Long lastAwakeTime;
	
	/**
	 * Synchronized on the class, so threads in this process call RedisManager.lock one at a time;
	 * on success it stamps lastAwakeTime, which awakeSync uses for its one-minute gate.
	 */
	private static synchronized boolean tryLock(){
		LOGGER.info("获取锁 {}" , SYNC_LOCK_KEY);
		if(RedisManager.lock(SYNC_LOCK_KEY, 0)){
			lastAwakeTime = System.currentTimeMillis();
			LOGGER.info("CCS同步最后唤醒时间"+DateUtils.getDateNow());
			return true;
		} 
		return false;
	}
	
	public static void awakeSync(){
		if(LOTTERY_SYNC_THREADS == 0){//不同步
			return;
		}
		// Example: after a start at time t, a call at t+30 s returns at once, and a call at t+61 s
		// tries the lock again.
		if (lastAwakeTime != null && (System.currentTimeMillis() - lastAwakeTime < 60000)) {
			return;
		}
		if(tryLock()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(LOTTERY_SYNC_THREADS);
					LOGGER.info("开辟CCS同步线程池");
					// A 50 ms pause comes before each submission, so the workers start slightly
					// staggered.
					for (int i = 0; i < LOTTERY_SYNC_THREADS; i++) {
						try {
							Thread.sleep(50);
						} catch (Exception ex) {
							LOGGER.error(ex.getMessage(), ex);
						}
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								LOGGER.info("线程开启 {}", this.toString());
								Jedis jedis = null;
								long startTime = System.currentTimeMillis();
								try {
									jedis = RedisManager.getJedis();
									String data = jedis.lpop(REDIS_SYNC_KEY);
									// A worker runs while records arrive, and stops once a pop is
									// empty and 60 s have passed since its last record.
									while (data != null || (System.currentTimeMillis() - startTime< 1000 * 60)) {
										if (data != null) {
											CcsConsume ccsConsume = JSON.parseObject(data, CcsConsume.class);
											boolean syncStatus = false;
											try {
												LOGGER.info("{} -{} -{}", ccsConsume.getMobile(), ccsConsume.getAmount(),
														ccsConsume.getOrderNo()
												);
												syncStatus = CcsUtil.convertWinning(ccsConsume.getMobile(), ccsConsume.getAmount(),ccsConsume.getOrderNo());
											} catch (Exception e) {}
											// Exceptions from convertWinning are swallowed without
											// logging, and the record then goes to the fail list.
											if (!syncStatus) {
												jedis.rpush(REDIS_SYNC_FAIL_KEY, data);
											}
											startTime = System.currentTimeMillis();
										}else{
											try {
												// An idle worker sleeps 10 s here plus 200 ms below,
												// so it polls about every 10.2 s and ends after
												// roughly six empty polls.
												Thread.sleep(10000);
											} catch (InterruptedException ex) {
												LOGGER.error(ex.getMessage(), ex);
											}
										}
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										data = jedis.lpop(REDIS_SYNC_KEY);
									}
								} catch (Exception ex) {
									LOGGER.error(ex.getMessage(), ex);
								} finally {
									if (null != jedis) {
										jedis.close();
									}
								}
								LOGGER.info("CCS同步线程结束 {}", this.toString());
							}
						};
						threadPool.execute(runnable);
					}
					// shutdown lets the submitted workers finish. The 100 ms polling loop then
					// blocks this thread until all of them have ended.
					threadPool.shutdown();
					while (!threadPool.isTerminated()){
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							LOGGER.error(ex.getMessage(), ex);
						}
					}
					LOGGER.info("=============CCS同步线程池关闭 同步完成===============");
					// The lock is released only after the whole pool has ended, so it stays held
					// for the full run.
					RedisManager.unlock(SYNC_LOCK_KEY);
				}
			}).start();
			LOGGER.info("=============CCS同步线程池开辟结束 ===============");
		}
	}
}
