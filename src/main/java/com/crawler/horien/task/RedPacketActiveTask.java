/*
 * Every two seconds, calls RedPacketActiveDao.update with 2 and then with 1, guarded by the
 * scheduling switch and a Redis lock.
 */
package com.crawler.horien.task;

import com.crawler.horien.common.Constant;
import com.crawler.horien.dao.RedPacketActiveDao;
import com.crawler.redis.utils.RedisManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class RedPacketActiveTask extends TaskBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(RedPacketActiveTask.class);

    @Autowired
    private RedPacketActiveDao redPacketActiveDao;

    @Scheduled(cron = "0/2 * * *  *  ?")
    public void awakeSync() {
        if (!enableTask()) {
            return;
        }

        String lockKey = Constant.APP_ID + ":task:lock:redpacket:sync";
        if (RedisManager.lock(lockKey, Integer.valueOf(60))) {
            try {
                // The order is fixed: if update(2) throws, update(1) is skipped for this run and
                // only attempted again on the next tick.
                redPacketActiveDao.update(2);

                redPacketActiveDao.update(1);
            } catch (Exception e) {
                // Only the message is logged; the lock is still released in finally.
                LOGGER.error(e.getMessage());
            } finally {
                RedisManager.unlock(lockKey);
            }
        }
    }

}
