package com.prirotor.base.cache;

import java.util.Set;

/**
 * 缓存操作基础接口
 */
public interface CacheManager
{
   /**
    * 获取缓存数据
    * @param key
    * @return
    */
   byte[] get(byte[] key);

   /**
    * 添加缓存数据
    * @param key
    * @param value
    * @return
    */
   byte[] set(byte[] key, byte[] value);

   /**
    * 添加缓存数据
    * @param key
    * @param value
    * @param expireTime 过期时间，单位s（秒）
    * @return
    */
   byte[] set(byte[] key, byte[] value, int expireTime);

   /**
    * 清除缓存key对应的值
    * @param key  
    */
   void del(byte[] key);

   void flushDB();

   /**
    * 获取指定前缀的key集合
    * @param pattern 
    * @return
    */
   Set<byte[]> keys(String pattern);

   /**
    * 获取数据库中所有key size
    * @return
    */
   Long dbSize();

   /**
    * 为指定缓存key设置失效时间
    * @param key
    * @param expireTime 失效时间
    */
   void setValueExpireTime(byte[] key, int expireTime);

   /**
    * 根据key,获取对应的失效时间
    * @param key
    * @return
    */
   Long getExpireTimeByKey(byte[] key);

   /**
    * 根据key递增，
    * @param key
    * @return
    */
   Long incr(byte[] key);

   /**
    * 根据key递增，并设置有效时间，单位秒
    * @param key
    * @param expire
    * @return
    */
   Long incrExpireTime(byte[] key, int expire);

   /**
    * 获取递增存储的数据
    * @param key
    * @return
    */
   Long getIncr(byte[] key);
}
