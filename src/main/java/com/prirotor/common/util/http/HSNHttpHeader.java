/*
 * Builds a one-element Content-Type header array from a short key, for use as the headers argument
 * of HSHttpHelper.
 */
package com.prirotor.common.util.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
* 功能：生成可使用的HttpHeader
*/
public class HSNHttpHeader {
	
	/**
	 * 生成可使用的HttpHeader
	 * @param contentType 对方contentType，可设置为：form、json
	 * @return
	 */
	public static Header[] getRequestHeaders(String contentType){
		// Only "form" and "json" fill the slot. Any other value, including null, returns an array
		// whose single element is null.
		Header[] headers = new BasicHeader[1];
		
		if("form".equals(contentType)){
			headers[0] = new BasicHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		}
		if("json".equals(contentType)){
			headers[0] = new BasicHeader("Content-Type", "application/json;charset=UTF-8");
		}
		
		return headers;
	}
}
