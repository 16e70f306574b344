/*
 * Sends one GET or POST through a pooled HttpClient and returns the status code, response headers
 * and decoded body as an HttpRetBean. Both public methods only build the request and hand it to
 * doUrlExecuteRequest. That method sets headers and body, picks the http or https pool from
 * HSNHttpPoolHelper, borrows a client, executes, reads the body, and returns any borrowed client
 * in finally. On failure the request is aborted. ConnectException, IOException and
 * URISyntaxException propagate unchanged, while anything else is wrapped in a RuntimeException.
 */
package com.prirotor.common.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.pool.ObjectPool;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: HSHttpHelper
 * @Description:httpHelper，从http连接池中，获取连接，执行请求。该连接是 线程安全，可共享的
 */
public class HSHttpHelper {

	private static final Logger log = LoggerFactory.getLogger(HSHttpHelper.class);
	private static final boolean isDebugLog = log.isDebugEnabled();
	/**
	 * http get 请求
	 */
	public static HttpRetBean doUrlGetRequest(URI uri, Header[] headers, String HpartyEnconding, Boolean isHttps)
			throws ConnectException, IOException, URISyntaxException {
		// reqBody is passed as null, so a GET never gets an entity.
		return doUrlExecuteRequest(new HttpGet(uri), headers, null, HpartyEnconding, isHttps);
	}

	/**
	 * http post请求
	 */
	public static HttpRetBean doUrlPostRequest(URI uri, Header[] headers, byte[] reqBody, String HpartyEnconding,
			Boolean isHttps) throws ConnectException, IOException, URISyntaxException {
		return doUrlExecuteRequest(new HttpPost(uri), headers, reqBody, HpartyEnconding, isHttps);
	}

	/**
	 * http访问
	 * @param request
	 * @return
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private static HttpRetBean doUrlExecuteRequest(HttpUriRequest request, Header[] headers, byte[] reqBody,
			String HpartyEnconding, Boolean isHttps) throws ConnectException, IOException, URISyntaxException {
		HttpClient httpClient = null;
		ObjectPool httpClientPool = null;

		// Headers replace any already on the request. A null or empty array leaves the request's
		// headers as they are.
		if (headers != null && headers.length > 0) {
			request.setHeaders(headers);
		}

		// The body is attached only to entity-enclosing requests such as HttpPost, so a body given
		// with a GET would be dropped.
		if (reqBody != null && request instanceof HttpEntityEnclosingRequestBase) {
			ByteArrayEntity entity = new ByteArrayEntity(reqBody);
			// Not chunked, so the length comes from the byte array: a 12-byte body is sent with
			// Content-Length 12.
			entity.setChunked(false);
			((HttpEntityEnclosingRequestBase) request).setEntity(entity);
		}

		try {
			// isHttps is unboxed here, inside the try, so a null value raises a
			// NullPointerException that the generic catch below wraps.
			if (isHttps) {
				httpClientPool = HSNHttpPoolHelper.hsnHttpsObjectPoolBean.getHttpClientPool();
			} else {
				httpClientPool = HSNHttpPoolHelper.hsnHttpObjectPoolBean.getHttpClientPool();
			}

			// The http pool is configured to grow when exhausted, so borrowing creates a new
			// client rather than waiting.
			httpClient = (HttpClient) httpClientPool.borrowObject();

			HttpResponse httpResponse = httpClient.execute(request);

			String returnData = null;

			// 无响应体（如204）时没有entity
			HttpEntity responseEntity = httpResponse.getEntity();
			// HpartyEnconding is the charset name used to decode the body. Closing the stream on
			// the success path lets the connection go back to the shared manager.
			InputStream inputStream = responseEntity == null ? null : responseEntity.getContent();
			if (inputStream == null) {
				returnData = null;
			} else {
				returnData = IOUtils.toString(inputStream, HpartyEnconding);
			}

			if (inputStream != null)
				inputStream.close();

			return new HttpRetBean(httpResponse.getStatusLine().getStatusCode(), httpResponse.getAllHeaders(),
					returnData);
		} catch (ConnectException e) {
			// ConnectException is listed before IOException, its superclass, so both are aborted
			// and rethrown as is.
			request.abort();
			throw e;
		} catch (IOException e) {
			request.abort();
			throw e;
		} catch (URISyntaxException e) {
			request.abort();
			throw e;
		}

		catch (Exception e) {
			// 其他异常包装为运行时异常。
			request.abort();
			throw new RuntimeException(request.getURI().toString() + ":" + e.getMessage(), e);

		} finally {
			// 返还对象到httpclient连接池
			if (httpClient != null) {
				try {
					// The client goes back to the same pool it came from. A failure here is only
					// logged, so it never replaces the result or the exception already in flight.
					httpClientPool.returnObject(httpClient);
				} catch (Exception e) {
					log.warn("HttpClient对象归还失败", e);
				}
			}
		}
	}
}
