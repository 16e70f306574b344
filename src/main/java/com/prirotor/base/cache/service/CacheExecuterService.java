package com.prirotor.base.cache.service;

/**
 * 需要根据key作为参数查询的实体，该需要实现该接口的方法
 * @param <T>
 */
public interface CacheExecuterService<T>
{
   /**
    * 外部系统根据参数代码查询缓存对象
    * @param params
    * @return
    */
   T getParamFromDb(String... params);

   /**
   * 内部系统根据参数代码查询缓存对象
   * @param params
   * @return
   */
   T getInnerParamFromDb(String... params);
}
