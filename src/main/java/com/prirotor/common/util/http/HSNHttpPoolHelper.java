/*
 * Builds two commons-pool object pools of HttpClient at class load, one for http and one for
 * https. Each pool is backed by its own ThreadSafeClientConnManager from
 * HttpClientPoolableObjectFactory, and both are exposed as HsnObjectPoolBean fields read by
 * HSHttpHelper. A background thread closes expired and idle connections in both managers every 5
 * seconds. shutdownTask stops that thread and shuts both managers down. The remaining static
 * methods tune or report on the managers and the http pool.
 */
package com.prirotor.common.util.http;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * @ClassName: HSNHttpPoolHelper 
 * @Description: 独立的http连接池。获取http连接，执行请求。该连接是线程安全的。，为HSHttpHelper的基础。
 *连接池以及连接管理器只初始化一次，共享使用。
 */
public class HSNHttpPoolHelper {

	private static final Logger log = LoggerFactory.getLogger(HSNHttpPoolHelper.class);
	
	/**
	 * Assigned once in the static block below. Every pooled client of a bean shares that bean's
	 * connection manager.
	 */
	public final static HsnObjectPoolBean hsnHttpObjectPoolBean;
	public final static HsnObjectPoolBean hsnHttpsObjectPoolBean;
	
	private static IdleConnectionEvictor idleConnEvictor = null;
	/**
	 * 连接池中，连接的最大空闲时间
	 */
	private static final long minIdleTime=60000;
	
	//连接池配置
	private static final int maxConn = 1000;
	/**
	 * Used as the pool's maxActive, but with WHEN_EXHAUSTED_GROW the pool still creates clients
	 * past this count.
	 */
	private static final int maxActive = 1000;
	
	static {		
		//为不同的协议创建相同的连接池  http、https
		GenericObjectPool.Config config  = getObjectPoolConfig();
		
		//创建http 连接池
		HttpClientPoolableObjectFactory httpClientPoolableObjectFactory = new HttpClientPoolableObjectFactory(false);
		// GenericObjectPoolFactory produces a GenericObjectPool, so the cast holds. Both pools
		// share the one config object built above.
		GenericObjectPool httpClientPool =  (GenericObjectPool) new GenericObjectPoolFactory(httpClientPoolableObjectFactory, config).createPool();
		// getConnMng hands over the manager the factory built in its constructor, so the bean
		// closes and tunes the same manager its clients use.
		hsnHttpObjectPoolBean = new HsnObjectPoolBean(httpClientPool, httpClientPoolableObjectFactory.getConnMng(), false);
		
		//创建https 连接池
		HttpClientPoolableObjectFactory httpsClientPoolableObjectFactory = new HttpClientPoolableObjectFactory(true);
		GenericObjectPool httpsClientPool =  (GenericObjectPool) new GenericObjectPoolFactory(httpsClientPoolableObjectFactory, config).createPool();
		hsnHttpsObjectPoolBean = new HsnObjectPoolBean(httpsClientPool, httpsClientPoolableObjectFactory.getConnMng(), true);
		
		//启动空闲连接清理线程
		idleConnEvictor = new IdleConnectionEvictor();
		// The thread is not marked daemon here, so it inherits daemon status from the thread that
		// loads this class. It then runs until interrupted, e.g. by shutdownTask.
		idleConnEvictor.start();
    }

	/**
     * 定时线程，调用ClientConnectionManager的closeExpiredConnections 和closeIdleConnections方法，
     * 从池中移除，过期的或超过最大空闲时间的连接
     * 每5秒执行一次
     */
    public static class IdleConnectionEvictor extends Thread{
    	/**
    	 * Checks run every 5000 ms. With a 60000 ms idle limit, a connection can stay idle for up
    	 * to about 65 s before it is closed.
    	 */
    	private final static int INTERVAL = 5000;
        public IdleConnectionEvictor() {
            super("HttpClient_IdleConnectionEvictor");
        }
        public void run() {
            // The loop condition catches an interrupt that lands between sleeps. One during sleep
            // surfaces as InterruptedException and breaks the loop.
            while (!isInterrupted()) {
                try {
                    sleep(INTERVAL);
                    
                    //定时关闭连接。
                    //1、已过期的连接。2、超过最大空闲时间的连接。以释放socket连接。
                	hsnHttpsObjectPoolBean.closeExpiredAndIdleConnections(minIdleTime);
                	// Connections idle longer than minIdleTime (60000 ms) are closed in each
                	// manager, along with already expired ones.
                	hsnHttpObjectPoolBean.closeExpiredAndIdleConnections(minIdleTime);
                } catch (InterruptedException ex) {
                   log.info("IdleConnectionEvictor任务结束！");
                   break;
                } catch(Throwable ex){
                	// Any other error is logged and the loop continues, so one failed pass does
                	// not stop later eviction.
                	log.error("定时关闭http连接出错！", ex);
                }
            }
        }
    }
	
	/**
	 * 关闭连接池资源，停止清理线程并关闭连接管理器
	 */
	public static void shutdownTask(){
		try {
		    // Interrupting makes the sleeping evictor leave its loop via InterruptedException.
		    idleConnEvictor.interrupt();
		} catch (Exception e) {
			log.error("关闭idleConnEvictor时出错："+e.getMessage(),e);
		}
		try {
			// Both shutdowns share one try, so an exception from the https manager skips the http
			// one.
			hsnHttpsObjectPoolBean.shutDownConnManager();
			hsnHttpObjectPoolBean.shutDownConnManager();
		} catch (Exception e) {
			log.error("关闭ClientConnectionManager时出错："+e.getMessage(),e);
		}
	}
	
	/**
	 * 设置http连接管理器每个路由的最大连接数
	 */
	public static void setMaxConnPerRoute(int maxConnPerRoute){
		// Only the http manager is changed. The https manager keeps the per-route limit of 200 set
		// by the factory.
		hsnHttpObjectPoolBean.setMaxConnPerRoute(maxConnPerRoute);
	}
	
	/**
	 * 重新设置 ThreadSafeClientConnManager HttpClient连接管理器  MaxTotal 为1000
	 */
	public static void reConfigHttpClientConnManager(){
		// Sets maxTotal to 1000 on both managers, the same value the factory constructor sets.
		hsnHttpsObjectPoolBean.reConfigHttpClientConnManager();
		hsnHttpObjectPoolBean.reConfigHttpClientConnManager();
	}
	
	/**
	 * 获取活动的http连接数
	 * @return
	 */
	public static long getHttpClientPoolNumActive(){
		// Counts http clients borrowed and not yet returned. The https pool is not included.
		return hsnHttpObjectPoolBean.getHttpClientPool().getNumActive();
	}
	
	/**
	 * 获取最大连接数
	 * @return
	 */
	public static long getHttpClientPoolMaxNum(){
		// Returns the constant 1000, not a value read from either pool or manager.
		return maxConn;
	}
	
	
	/**
	 * 获取连接池配置
	 * @return
	 */
	private static GenericObjectPool.Config getObjectPoolConfig(){
		GenericObjectPool.Config  config = new GenericObjectPool.Config();
		config.maxActive = maxActive;
		// A negative maxIdle places no limit on idle clients kept in the pool.
		config.maxIdle= -1;
		// The pool's eviction run tops the idle clients up toward 100, creating new ones if
		// needed.
		config.minIdle = 100;
		config.testOnBorrow = false;
		config.testOnReturn=false;
		config.testWhileIdle = false;
		config.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_GROW;
		// Idle HttpClient objects, not sockets, are evicted after 60 s. Sockets are closed
		// separately by IdleConnectionEvictor.
		config.minEvictableIdleTimeMillis = minIdleTime;//连接最多空闲1分钟，关闭连接，释放socket连接。
		config.timeBetweenEvictionRunsMillis = 60000;//监控连接，包含socket连接的线程，从socket已关闭、或超时的连接，释放socket连接。
	    // Each eviction run, every 60 s, examines at most 10 idle clients.
	    config.numTestsPerEvictionRun = 10; //每次监控线程，查询的连接数量，一直累加查询。
	    
	    return config;
	}
}
