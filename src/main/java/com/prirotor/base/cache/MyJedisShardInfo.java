/*
 * Builds Jedis shard info for the given host, then applies the given connection and socket
 * timeouts.
 */
package com.prirotor.base.cache;

import redis.clients.jedis.JedisShardInfo;

/**
 * 自定义JedisShardInfo
 */
public class MyJedisShardInfo extends JedisShardInfo
{
   public MyJedisShardInfo(String host, int connectionTimeout,
         int soTimeout)
   {
      super(host);
      setConnectionTimeout(connectionTimeout);
      setSoTimeout(soTimeout);
   }
}
