package com.prirotor.common.util.http;

import java.util.concurrent.TimeUnit;

import org.apache.commons.pool.ObjectPool;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HsnObjectPoolBean {
	private final static Logger log = LoggerFactory.getLogger(HsnObjectPoolBean.class);

	/**
	 * httpClient连接池，用于获取httpClient连接
	 */
	private ObjectPool httpClientPool;
	/**
	 * 连接池拥有者管理器——HttpClient连接管理器
	 */
	private ClientConnectionManager httpConnManager;
	
	private boolean isHttps;

	public HsnObjectPoolBean(ObjectPool oneHttpClientPool,
			ClientConnectionManager oneHttpConnManager, boolean isHttps) {
		this.httpClientPool = oneHttpClientPool;
		this.httpConnManager = oneHttpConnManager;
		this.isHttps = isHttps;
	}
	/**
	 * @return the httpClientPool
	 */
	public ObjectPool getHttpClientPool() {
		return httpClientPool;
	}

	/**
	 * @param httpClientPool
	 *            the httpClientPool to set
	 */
	public void setHttpClientPool(ObjectPool httpClientPool) {
		this.httpClientPool = httpClientPool;
	}

	/**
	 * @return the httpConnManager
	 */
	public ClientConnectionManager getHttpConnManager() {
		return httpConnManager;
	}

	/**
	 * @param httpConnManager
	 *            the httpConnManager to set
	 */
	public void setHttpConnManager(ClientConnectionManager httpConnManager) {
		this.httpConnManager = httpConnManager;
	}

	public boolean isHttps() {
		return isHttps;
	}
	public void setHttps(boolean isHttps) {
		this.isHttps = isHttps;
	}
	/**
	 * 关闭过期的链接 和空闲超时的连接
	 * @param idleTimeout
	 * 空闲超时时间（毫秒）
	 */
	public void closeExpiredAndIdleConnections(long idleTimeout){
		// Close expired connections
		httpConnManager.closeExpiredConnections();
		// Close connections that have been idle longer than idleTimeout
		httpConnManager.closeIdleConnections(idleTimeout,TimeUnit.MILLISECONDS);
	}
   
	/**
	 * 关闭 连接管理器，关闭所有的连接 和 socket 连接
	 */
	public void shutDownConnManager(){
		httpConnManager.shutdown();
	}
	
	/**
	 * 设置每个路由的最大连接数
	 */
	public void setMaxConnPerRoute(int maxConnPerRoute){
	  ((ThreadSafeClientConnManager)httpConnManager).setDefaultMaxPerRoute(maxConnPerRoute);
	}
	
	/**
	 * 重新设置 ThreadSafeClientConnManager HttpClient连接管理器  MaxTotal 为1000
	 */
	public void reConfigHttpClientConnManager(){
	  ((ThreadSafeClientConnManager)httpConnManager).setMaxTotal(1000);
	}
	
	/**
	 * 清除pool中空闲的httpClient对象。
	 * @throws Exception
	 */
	public void clearHttpClientPool() throws Exception{
		httpClientPool.clear();
	}
	
	/**
	 * 关闭httpClient对象池。
	 * @throws Exception
	 */
	public void closeHttpClientPool() throws Exception{
		  httpClientPool.close();
	}
}
