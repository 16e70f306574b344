/*
 * A commons-pool factory whose makeObject creates DefaultHttpClient instances that all share one
 * ThreadSafeClientConnManager. The constructor builds that manager for either https on port 443 or
 * http on port 80. Pooled clients are thus light wrappers, and sockets are owned by the shared
 * manager, capped at 1000 in total and 200 per route. Each client uses HTTP/1.1, ignores cookies,
 * and has a 30-second connect timeout.
 */
package com.prirotor.common.util.http;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建httpClient，并根据参数创建 http、https ClientConnectionManager。
 */

public class HttpClientPoolableObjectFactory extends
		BasePoolableObjectFactory {
	private static final Logger log = LoggerFactory.getLogger(HttpClientPoolableObjectFactory.class);
	/**
	 * Set in the constructor. setConnMng changes only the manager given to clients made
	 * afterwards.
	 */
	private ClientConnectionManager connMng;

	@Override
	public Object makeObject() throws Exception {

        // Each client gets fresh params. SO_REUSEADDR allows quick rebinding, and a linger of 0
        // makes a socket close immediately rather than wait for unsent data.
        HttpParams httpParams = new BasicHttpParams();
        //set version
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        //set SO_REUSEADDR
        HttpConnectionParams.setSoReuseaddr(httpParams, true);
        //set lingering
        HttpConnectionParams.setLinger(httpParams, 0);
        //set cookies
        httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.IGNORE_COOKIES);
        //set connection timeout
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
        // create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        
        return new DefaultHttpClient(this.connMng, httpParams);
	}

	/**
	 * Shuts down the shared manager, which affects every client this factory has made.
	 */
	public void shutdownTask() {
		connMng.shutdown();
	}

	public HttpClientPoolableObjectFactory(Boolean isHttps) {
		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		
		// isHttps is unboxed, so a null value throws a NullPointerException in the constructor.
		if(isHttps){
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		}else{
			schemeRegistry.register( new Scheme("http", 80,
					PlainSocketFactory.getSocketFactory()) );
		}
		
		// Create a ThreadSafeClientConnManager, shared by the HttpClients
		// created from this factory.
		connMng = new ThreadSafeClientConnManager(schemeRegistry);
		((ThreadSafeClientConnManager) connMng).setMaxTotal(1000);
		((ThreadSafeClientConnManager) connMng).setDefaultMaxPerRoute(200);
		
	}

	/**
	 * HSNHttpPoolHelper reads this to give its HsnObjectPoolBean the same manager the pooled
	 * clients use.
	 */
	public ClientConnectionManager getConnMng() {
		return connMng;
	}

	public void setConnMng(ClientConnectionManager connMng) {
		this.connMng = connMng;
	}
}
