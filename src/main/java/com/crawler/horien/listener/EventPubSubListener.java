/*
 * Listens on the HORIEN_EVENT Redis channel and only logs each message with this node's id; it
 * takes no other action.
 */
package com.crawler.horien.listener;

import com.crawler.horien.common.Constant;
import com.crawler.waf.listener.RedisPubSubListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventPubSubListener extends RedisPubSubListener {
    
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * The channel argument passed to onMessage is never compared with this name.
     */
    public static final String CHANNEL_NAME = "HORIEN_EVENT";

    @Override
    public void onMessage(String channel, String message) {
        try {
            logger.info(Constant.APP_NODE_ID + "收到新消息:" + message);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
    
}
