/*
 * Turns string keys into UTF-8 bytes and values into Java-serialized bytes before handing them to
 * a CacheManager, and reverses both on reads. The three loader methods share one read-through
 * path. A key built from the parameters is read first; on a miss the executer fetches from the
 * database, and a non-null result is stored without expiry.
 */
package com.prirotor.base.cache.service.impl;

import com.prirotor.base.cache.CacheManager;
import com.prirotor.base.cache.service.CacheExecuterService;
import com.prirotor.base.cache.service.CacheService;
import com.prirotor.base.util.SerializeUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 缓存服务实现：key按UTF-8存放，值经Java序列化
 */
public class CacheServiceImpl implements CacheService
{
   /** 内部系统参数缓存key的前缀，与外部系统参数区分 */
   private static final String INNER_KEY_PREFIX = "INNER_";

   /**
    * Injected through the setter and used by every method, so it must be set before the first
    * call.
    */
   private CacheManager cacheManager;

   public void setCacheManager(CacheManager cacheManager)
   {
      this.cacheManager = cacheManager;
   }

   public void put(String key, Object value)
   {
      cacheManager.set(toBytes(key), SerializeUtils.serialize(value));
   }

   public void put(String key, Object value, int expireTime)
   {
      cacheManager.set(toBytes(key), SerializeUtils.serialize(value), expireTime);
   }

   public Object get(String key)
   {
      return SerializeUtils.deserialize(cacheManager.get(toBytes(key)));
   }

   public <T> T get(String key, Class<T> clazz)
   {
      // Throws ClassCastException if the cached object is not a clazz, and a missing key gives
      // null.
      return clazz.cast(get(key));
   }

   public void delete(String key)
   {
      cacheManager.del(toBytes(key));
   }

   public <T> T getFinal(CacheExecuterService<T> executer, String... keys)
   {
      return getOrLoad(executer, false, keys);
   }

   public Set<String> getkeys(String pattern)
   {
      Set<String> keys = new HashSet<String>();
      for (byte[] key : cacheManager.keys(pattern))
         keys.add(new String(key, StandardCharsets.UTF_8));
      return keys;
   }

   public Long getExpireTimeByKey(String key)
   {
      return cacheManager.getExpireTimeByKey(toBytes(key));
   }

   public Map<String, String> getOuterCodeByKey(CacheExecuterService<Map<String, String>> executer, String... params)
   {
      return getOrLoad(executer, false, params);
   }

   public Map<String, String> getInnerCodeByKey(CacheExecuterService<Map<String, String>> executer, String... params)
   {
      return getOrLoad(executer, true, params);
   }

   /**
    * 缓存未命中时调用执行器查询，结果以参数拼成的key存入缓存
    */
   @SuppressWarnings("unchecked")
   private <T> T getOrLoad(CacheExecuterService<T> executer, boolean inner, String... params)
   {
      // Joins the parameters with underscores: inner with A and B gives INNER_A_B, and outer with
      // the same parameters gives A_B.
      String key = (inner ? INNER_KEY_PREFIX : "") + String.join("_", params);
      T value = (T) get(key);
      // A null result is never cached, so a lookup that finds nothing reaches the executer again
      // on every call.
      if (value == null)
      {
         value = inner ? executer.getInnerParamFromDb(params) : executer.getParamFromDb(params);
         if (value != null)
            put(key, value);
      }
      return value;
   }

   private static byte[] toBytes(String key)
   {
      return key.getBytes(StandardCharsets.UTF_8);
   }
}
