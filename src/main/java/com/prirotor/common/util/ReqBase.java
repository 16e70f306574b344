/*
 * Declares no fields or methods of its own, only the serialization id.
 */
package com.prirotor.common.util;

import java.io.Serializable;

/**
 * 泛型请求基类，T为所带数据的类型
 */
public abstract class ReqBase<T> implements Serializable {

	private static final long serialVersionUID = 1L;
}
