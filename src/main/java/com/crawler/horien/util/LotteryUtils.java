/*
 * Moves queued lucky-user JSON entries from the Redis list luckyUser into the database on a
 * background worker pool. awakeSync checks that syncing is enabled and not started within the last
 * minute, takes a Redis lock, and starts a coordinator thread that launches LOTTERY_SYNC_THREADS
 * workers. Each worker pops entries and syncs them; an entry whose sync throws goes to
 * luckyUser.fail. Workers stop after a minute without entries, and the coordinator then releases
 * the lock.
 */
package com.crawler.horien.util;

import com.alibaba.fastjson.JSON;
import com.crawler.component.SpringContextUtil;
import com.crawler.horien.dto.LuckyDto;
import com.crawler.horien.service.LuckydrawActivityService;
import com.crawler.redis.utils.RedisManager;
import com.crawler.utils.StringUtils;
import com.crawler.waf.config.WafProperties;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class LotteryUtils {

	/**
	 * Built once at class load from a six-character random number string, so separately started
	 * processes will usually lock different keys.
	 */
	public final static String SYNC_LOCK_KEY = String.format("lottery:sync:%s", StringUtils.getRandomNumString(6));

	/**
	 * Read from lottery.sync.thread.num with "0" as the fallback; zero disables syncing, and a
	 * positive value is both the pool size and the worker count.
	 */
	public final static int LOTTERY_SYNC_THREADS = WafProperties.getPropertyForInteger("lottery.sync.thread.num", "0");

	public final static Logger LOGGER = LoggerFactory.getLogger(LotteryUtils.class);

    private static LuckydrawActivityService luckydrawActivityService = SpringContextUtil.getBean(LuckydrawActivityService.class);
    
    /**
     * Millisecond time of the last successful lock, null until the first one; awakeSync uses it to
     * skip calls made within a minute of it.
     */
    private static Long lastAwakeTime;
    
    private synchronized static boolean tryLock() {
    	// The wake time is recorded only when the lock succeeds, so a failed attempt does not
    	// restart the one-minute window.
    	if (RedisManager.lock(SYNC_LOCK_KEY, 0)) {
    		lastAwakeTime = System.currentTimeMillis();
    		LOGGER.info("抽奖同步最后唤醒时间");
    		return true;
    	}
    	return false;
    }

    /**
     * 唤醒线程，开始同步抽奖数据
     * 
     */
    public static void awakeSync() {
    	// Zero threads means syncing is off, so the call returns before touching Redis.
    	if(LOTTERY_SYNC_THREADS == 0) {
    		return;
    	}
    	// Skips calls within 60 000 ms of the last successful lock; a wake at t followed by
    	// another at t+30 s does nothing.
    	if(lastAwakeTime != null && System.currentTimeMillis()-lastAwakeTime < 1000 * 60 * 1L) {
			return;
		}
    	
		// Only the coordinator releases the lock, after every worker ends, so further calls during
		// a sync fail to lock and start nothing.
		if (tryLock()) {
			new Thread(new Runnable() {
				@Override
	            public void run() {
					// The pool is sized to exactly the number of workers submitted, so all of them
					// run at once.
					ThreadPoolExecutor threadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(LOTTERY_SYNC_THREADS);
					
					LOGGER.info("开辟线程池");
					for (int i = 0; i < LOTTERY_SYNC_THREADS; i++) {
						 try {
							// Starts workers 50 ms apart; an interrupt here is only logged.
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
				                	 //如果一直读不到数据，循环60秒自动关闭
				                	  jedis = RedisManager.getJedis();
			                		  String luckyUser = jedis.lpop("luckyUser");
			                		  // Loops while an entry is in hand or less than 60 s have
			                		  // passed since the last reset. With the list empty, a worker
			                		  // polls about every 10.2 s (10 s wait plus 200 ms) until
			                		  // that window runs out.
			                		  while(luckyUser != null || System.currentTimeMillis()-startTime < 1000 * 60 * 1L) {
			                			  try {
			                				  if(luckyUser != null) {
				                				  sync2Database(luckyUser, jedis);
			                					  // Resetting the start time gives the worker a fresh
			                					  // 60 s of idle polling after each successful sync.
			                					  startTime = System.currentTimeMillis();
				                			  } else {
				                				  Thread.sleep(1000 * 10);
				                			  }
				                			  // Adds a 200 ms pause after every entry and after
				                			  // every idle wait.
				                			  Thread.sleep(200);
				                			  luckyUser = jedis.lpop("luckyUser");
			                			  } catch(Exception e) {
			                				  //将异常抛出的用户放到错误的链表里面
			                				  jedis.lpush("luckyUser.fail", luckyUser);
			                				  // After a failure, the next entry is popped without
			                				  // resetting the idle timer; an error from these
			                				  // Redis calls escapes to the outer catch and ends
			                				  // the worker.
			                				  luckyUser = jedis.lpop("luckyUser");
			                			  }
			                		  }
			                      } catch(Exception ex) {
			                    	  LOGGER.error(ex.getMessage(), ex);
			                      } finally {
			                		  if (null != jedis) {
			                			  // Each worker holds one Jedis connection for its whole
			                			  // run and closes it here, on normal exit or error.
			                			  jedis.close();
			                		  }
			                      }
			                      LOGGER.info("线程结束 {}", this.toString());
			                  }
			              };
			              threadPool.execute(runnable);
			        }
					// shutdown lets the submitted workers finish; the 100 ms polling that follows
					// blocks only this coordinator thread, not the caller of awakeSync.
					threadPool.shutdown();
					
					//等待所有子线程执行完毕，返回
					while (!threadPool.isTerminated()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							LOGGER.error(e.getMessage(), e);
						}
					}
					LOGGER.info("=============线程池关闭 同步完成===============");
					// Released only after every worker has ended, so one sync round holds the lock
					// for its full duration.
					RedisManager.unlock(SYNC_LOCK_KEY);
					
					System.gc();
				}
		    }).start();
			// Logged by the calling thread as soon as the coordinator starts, before any sync work
			// is done.
			LOGGER.info("=============线程池开辟结束 ===============");
		}
    }
    
    /**
     * Parses one entry as LuckyDto JSON and passes it, with the worker's own connection, to
     * LuckydrawActivityService; exceptions propagate so the worker can move the entry to the fail
     * list.
     */
    private static void sync2Database(String luckyUser, Jedis jedis) {
        LuckyDto luckyDto = JSON.parseObject(luckyUser, LuckyDto.class);
        luckydrawActivityService.syncToDatabase(luckyDto, jedis);
    }
    
}
