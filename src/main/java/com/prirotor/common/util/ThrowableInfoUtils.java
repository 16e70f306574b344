/*
 * Captures a throwable's full stack trace, causes included, as one string by printing it into a
 * StringWriter.
 */
package com.prirotor.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息工具类
 */
public class ThrowableInfoUtils {

	/**
	 * 异常堆栈的文本，异常为null时返回null
	 */
	public static String getThrowableStrRep(Throwable throwable) {
		if (throwable == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
