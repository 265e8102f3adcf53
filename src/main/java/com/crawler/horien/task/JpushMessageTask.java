/*
 * Every five seconds, pushes the messages returned by MessageService.sendMessage as notifications
 * and then passes each one's id to MessageService.update. The work runs only when scheduling is
 * enabled and the Redis lock is obtained; a run that cannot get the lock does nothing.
 */
package com.crawler.horien.task;

import com.crawler.horien.common.Constant;
import com.crawler.horien.model.Message;
import com.crawler.horien.service.MessageService;
import com.crawler.push.bean.PushBody;
import com.crawler.push.common.Pusher;
import com.crawler.redis.utils.RedisManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Async
public class JpushMessageTask extends TaskBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(JpushMessageTask.class);
    @Autowired
    private MessageService messageService;

    @Scheduled(cron = "0/5 * * *  *  ?")
    public void jpushMessageSync() {
        if (!enableTask()) {
            return;
        }
        String lockKey = Constant.APP_ID + ":task:lock:jpush:sync";
        if (RedisManager.lock(lockKey, Integer.valueOf(60))) {
            try {
                List<Message> messages = messageService.sendMessage();
                if (messages != null) {
                    // update follows each push; an exception ends the loop, and the message whose
                    // push failed is not passed to update.
                    for (Message message : messages) {
                        PushBody pushBody = new PushBody();
                        pushBody.setTitle(message.getTitle());
                        pushBody.setContent(message.getContent());
                        Pusher.notification(pushBody);
                        messageService.update(message.getId());
                    }
                }
            } catch (Exception e) {
                // Only the exception message is logged, without the stack trace.
                LOGGER.error(e.getMessage());
            } finally {
                // Released in finally, so a failed run does not keep the lock.
                RedisManager.unlock(lockKey);
            }
        }
    }

}
