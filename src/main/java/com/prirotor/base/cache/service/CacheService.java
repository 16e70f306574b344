package com.prirotor.base.cache.service;

import java.util.Map;
import java.util.Set;

/**
 * 缓存服务方法接口
 */
public interface CacheService
{
   /**
   * 添加缓存对象
   * @param key
   * @param value
   */
   void put(String key, Object value);

   /**
   * 添加缓存对象，并设置过期时间
   * @param key
   * @param value
   * @param expireTime 过期时间，单位s（秒）
   */
   void put(String key, Object value, int expireTime);

   /**
   * 获取指定key对象，没有对应对象则放回null
   * @param key
   */
   Object get(String key);

   /**
   * 获取指定key对象，没有对应对象则放回null
   * @param key
   * @param clazz 需要返回的对象类型
   * @return
   */
   <T> T get(final String key, Class<T> clazz);

   /**
   * 删除指定key的缓存对象
   * @param key
   */
   void delete(String key);

   /**
   * 如果缓存中已经有对应key的对象，则取缓存中对应对象，
   * 否则调用指定的service接口从数据库中读取数据,并以key为键值存入缓存
   * @param executer
   * @param keys
   * @return
   */
   <T> T getFinal(CacheExecuterService<T> executer, String... keys);

   /**
    * 获取指定前缀的key集合
    * @param pattern 
    * @return
    */
   Set<String> getkeys(String pattern);

   /**
    * 根据key,获取对应的失效时间
    * @param key
    * @return 秒数
    */
   Long getExpireTimeByKey(String key);

   /**
    * 根据外部系统机构类型(外部系统机构代码)、编码集(外部系统机构名称)以及外部系统内枚举或者参数代码,查询与内部对应的枚举(参数代码capCode)信息
    * (枚举转换功能模块通用根据key查询方法)
    * @param executer 缓存执行器 用于缓存未命中时查询数据库
    * @param params 查询参数
    * @return
    */
   Map<String, String> getOuterCodeByKey(final CacheExecuterService<Map<String, String>> executer,
         String... params);

   /**
    * 根据外部系统机构类型(外部系统机构代码)、编码集(外部系统机构名称)以及内部系统内枚举或者参数代码,查询与内部对应的枚举(参数capCode)信息
    * @param executer 获取内部系统内枚举或者参数代码的执行器
    * @param params 查询参数
    * @return
    */
   Map<String, String> getInnerCodeByKey(final CacheExecuterService<Map<String, String>> executer,
         String... params);

}
