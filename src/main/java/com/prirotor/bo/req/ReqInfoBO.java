/*
 * Serializable request carrying a user id; ExampleMain passes one to JDBCUtil.createTable and
 * round-trips it through JSON.
 */
package com.prirotor.bo.req;

import java.io.Serializable;

/**
 * 请求信息
 */
public class ReqInfoBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 用户id */
	private Long userId;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
