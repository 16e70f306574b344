/*
 * Stand-in for EagleEye, the tracing middleware that the hosting container provides in
 * production. Only what the library calls: a trace id for the current thread, made once per
 * thread. It is compiled against but never packaged with the library.
 */
package com.taobao.eagleeye;

import java.util.UUID;

public class EagleEye {

	private static final ThreadLocal<String> TRACE_ID = new ThreadLocal<String>();

	public static String getTraceId() {
		String traceId = TRACE_ID.get();
		if (traceId == null) {
			traceId = UUID.randomUUID().toString().replace("-", "");
			TRACE_ID.set(traceId);
		}
		return traceId;
	}
}
