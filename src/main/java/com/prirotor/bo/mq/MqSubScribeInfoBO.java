/*
 * Serializable pair of a topic key and a tag expression; ExampleConsumer uses * as the tag to take
 * every tag of its topic.
 */
package com.prirotor.bo.mq;

import java.io.Serializable;

/**
 * 订阅信息：主题与标签
 * topic为配置文件中主题的key，tag为订阅的标签
 */
public class MqSubScribeInfoBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 主题在配置文件中的key */
	private String topic;

	/** 标签 */
	private String tag;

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
}
