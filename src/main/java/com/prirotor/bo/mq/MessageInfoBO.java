/*
 * The cache entry NativeOnsProductor writes for each local message under LOCALMQ_ plus its id. It
 * must stay Serializable because CacheServiceImpl Java-serializes stored values.
 */
package com.prirotor.bo.mq;

import java.io.Serializable;

/**
 * 本地模式下存放在缓存中的消息
 */
public class MessageInfoBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topic;

	private String tag;

	/** 序列化后的消息体 */
	private byte[] body;

	/** 消费状态，null为未消费 */
	private Integer consumerStatus;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * Stores the array reference without copying it.
	 */
	public void setBody(byte[] body) {
		this.body = body;
	}

	public Integer getConsumerStatus() {
		return consumerStatus;
	}

	public void setConsumerStatus(Integer consumerStatus) {
		this.consumerStatus = consumerStatus;
	}
}
