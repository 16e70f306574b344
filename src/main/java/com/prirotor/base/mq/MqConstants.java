package com.prirotor.base.mq;

/**
 * 功 能: 消息队列相关常量类
 * 类 属 性: 公共类
 */
public class MqConstants {

	/**
	 * 生产者MQ消息发送成功
	 */
	public static final Integer PRODUCT_SEND_STATUS_SUCCESS = 0;
	
	
	/**
	 * 生产者MQ消息发送失败
	 */
	public static final Integer PRODUCT_SEND_STATUS_FAILURE = 1;
	
	/**
	 * 生产者MQ消息发送超时
	 */
	public static final Integer PRODUCT_SEND_STATUS_TIMETOOLONG = 2;
	
	

	/** 消费成功 */
	public static final Integer CONSUMER_STATUS_SUCCESS = 0;
	/** 消费失败 */
	public static final Integer CONSUMER_STATUS_FAILURE = 1;
	/** 更新 */
	public static final Integer CONSUMER_STATUS_UPDATE = 2;
	
	/**
	 * 消息字符集
	 */
	public static final String ONS_CHARSET_DEFAULT = "utf-8";
	/**
	 * 消息id的key前缀
	 */
	public static final String MQ_PREFIX = "MSG_ID";
	/**
	 * 缓存里面数据有效时间,为2小时
	 */
	public static final long MQ_EXPIRE = 2*3600*1000L;
	/**事务消息有效期*/
	public static final int MQ_TRAN_EXPIRE = 5;
	/**事务消息执行状态检查业务时间*/
	public static final int MQ_TRAN_CHECK_EXPIRE = 600;
	
	/** 消费线程 **/
	public static final int CONSUME_THREAD_NUMS = 5;
}
