/*
 * Subscribes to every tag of ORDER_TOPIC and counts down a latch for each consumed message, so
 * ExampleMain can wait until both of its messages have arrived.
 */
package com.prirotor.example;

import com.prirotor.base.mq.MqCunsumer;
import com.prirotor.bo.mq.MqSubScribeInfoBO;
import com.prirotor.bo.mq.MqSubScribeSingleBO;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** A caller's consumer of the ORDER_TOPIC messages. */
public class ExampleConsumer implements MqCunsumer {

	/**
	 * Sized to the two messages ExampleMain sends.
	 */
	final CountDownLatch received = new CountDownLatch(2);

	public MqSubScribeSingleBO subscribe() {
		MqSubScribeSingleBO bo = new MqSubScribeSingleBO();
		bo.setConsumerId("ORDER_CID");
		bo.setTopic("ORDER_TOPIC");
		bo.setTag("*");
		return bo;
	}

	public List<MqSubScribeInfoBO> subscribeList() {
		return null;
	}

	/**
	 * msgId receives the message's tag, because MqMessageListener passes message.getTag() here.
	 */
	public void execute(String msgId, Object body) {
		System.out.println("consumer got tag " + msgId + ": " + body);
		received.countDown();
	}
}
