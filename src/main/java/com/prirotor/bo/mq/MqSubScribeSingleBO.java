/*
 * Adds the consumer id key to a topic and tag subscription; ExampleConsumer.subscribe returns one
 * with ORDER_CID.
 */
package com.prirotor.bo.mq;

/**
 * 单条订阅信息：消费者id、主题与标签
 * consumerId为配置文件中消费者id的key
 */
public class MqSubScribeSingleBO extends MqSubScribeInfoBO {

	private static final long serialVersionUID = 1L;

	/** 消费者id在配置文件中的key */
	private String consumerId;

	public String getConsumerId() {
		return consumerId;
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}
}
