// Stand-in for the maker's WAF Redis subscriber base: a Jedis listener whose onMessage the project overrides.
package com.crawler.waf.listener;

import redis.clients.jedis.JedisPubSub;

public abstract class RedisPubSubListener extends JedisPubSub {
}
