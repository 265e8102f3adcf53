/*
 * Every five seconds, fetches live entries through MuduUtils and writes each entry's status to
 * LiveDao by id. The work is guarded by the scheduling switch and a Redis lock, and a run without
 * the lock does nothing.
 */
package com.crawler.horien.task;

import com.crawler.horien.common.Constant;
import com.crawler.horien.dao.LiveDao;
import com.crawler.horien.model.Live;
import com.crawler.horien.util.MuduUtils;
import com.crawler.redis.utils.RedisManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class LiveStatusTask extends TaskBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(LiveStatusTask.class);

    @Autowired
    private LiveDao liveDao;

    @Scheduled(cron = "0/5 * * *  *  ?")
    public void awakeSync() {
        if (!enableTask()) {
            return;
        }

        String lockKey = Constant.APP_ID + ":task:lock:live:sync";
        if (RedisManager.lock(lockKey, Integer.valueOf(60))) {
            try {
                List<Live> liveList = MuduUtils.httpURLConectionGET();
                // Statuses are written one at a time; an exception stops the loop, so earlier
                // updates stay applied and later ones are skipped until the next run.
                for (Live live : liveList) {
                    liveDao.update(live.getId(), live.getLiveStatus());
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            } finally {
                // Unlocking in finally keeps a failed fetch from holding the lock.
                RedisManager.unlock(lockKey);
            }
        }
    }

}
