/*
 * Implements CacheManager over a sharded Jedis pool. Each single-key operation borrows a
 * connection, lets the pool route the key to its shard, and gives the connection back through
 * try-with-resources. The whole-database operations flushDB, keys and dbSize instead loop over
 * every shard and combine the results.
 */
package com.prirotor.base.cache;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * 基于Redis分片连接池的缓存操作实现
 */
public class RedisCacheManager implements CacheManager
{
   /**
    * Shared by all calls, while each method takes and returns its own connection, so no connection
    * is held between calls.
    */
   private final ShardedJedisPool pool;

   public RedisCacheManager(List<MyJedisShardInfo> shards)
   {
      // Uses default pool settings, and copies the MyJedisShardInfo entries into a list of the
      // base type the pool constructor takes.
      pool = new ShardedJedisPool(new JedisPoolConfig(), new ArrayList<JedisShardInfo>(shards));
   }

   public byte[] get(byte[] key)
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         return jedis.get(key);
      }
   }

   public byte[] set(byte[] key, byte[] value)
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         jedis.set(key, value);
         return value;
      }
   }

   public byte[] set(byte[] key, byte[] value, int expireTime)
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         jedis.setex(key, expireTime, value);
         return value;
      }
   }

   public void del(byte[] key)
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         jedis.del(key);
      }
   }

   public void flushDB()
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         for (Jedis shard : jedis.getAllShards())
            shard.flushDB();
      }
   }

   public Set<byte[]> keys(String pattern)
   {
      Set<byte[]> keys = new HashSet<byte[]>();
      try (ShardedJedis jedis = pool.getResource())
      {
         // KEYS runs on every shard because a pattern can match keys routed to any of them.
         for (Jedis shard : jedis.getAllShards())
            keys.addAll(shard.keys(pattern.getBytes(StandardCharsets.UTF_8)));
      }
      return keys;
   }

   public Long dbSize()
   {
      long size = 0;
      try (ShardedJedis jedis = pool.getResource())
      {
         for (Jedis shard : jedis.getAllShards())
            size += shard.dbSize();
      }
      return size;
   }

   public void setValueExpireTime(byte[] key, int expireTime)
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         jedis.expire(key, expireTime);
      }
   }

   public Long getExpireTimeByKey(byte[] key)
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         return jedis.ttl(key);
      }
   }

   public Long incr(byte[] key)
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         return jedis.incr(key);
      }
   }

   public Long incrExpireTime(byte[] key, int expire)
   {
      try (ShardedJedis jedis = pool.getResource())
      {
         // INCR and EXPIRE are two commands, so the time to live restarts on every increment: with
         // expire 60, each call gives the counter another 60 seconds.
         Long value = jedis.incr(key);
         jedis.expire(key, expire);
         return value;
      }
   }

   public Long getIncr(byte[] key)
   {
      byte[] value = get(key);
      // Redis keeps INCR counters as decimal text, so the bytes parse as a Long, and a missing key
      // gives null.
      return value == null ? null : Long.valueOf(new String(value, StandardCharsets.UTF_8));
   }
}
