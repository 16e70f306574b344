/*
 * Runs the shared messaging tests with ons.native true. It adds two checks for that mode: which
 * consumers appear in MqCunsumerSubscribe.nativeTopics, and how MqMessageListener treats a
 * repeated message and a failing one.
 */
package com.prirotor.base.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.Message;
import com.prirotor.base.cache.service.CacheService;
import com.prirotor.base.util.SerializeUtils;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocalMessagingTest extends MessagingTestBase {

	@BeforeClass
	public static void startLocal() {
		start(true);
	}

	@Test
	public void listedInterfaceConsumerIsNotStarted() {
		// SKIPPED_CID is listed in INTERFACE_MQ_CONSUMER, so its topic is expected to have no
		// entry, while orderConsumer is mapped under its topic.
		assertSame(context.getBean("orderConsumer"), MqCunsumerSubscribe.nativeTopics.get(props.getProperty("ORDER_TOPIC")));
		assertEquals(null, MqCunsumerSubscribe.nativeTopics.get(props.getProperty("SKIPPED_TOPIC")));
	}

	/** The ONS listener runs a message once, and asks for redelivery when its consumer fails. */
	@Test
	public void onsListenerSkipsSucceededRedeliveryAndRetriesFailures() {
		RecordingConsumer consumer = new RecordingConsumer("ORDER_CID", "ORDER_TOPIC") {
			public void execute(String msgId, Object body) {
				super.execute(msgId, body);
				if ("bad".equals(body))
					throw new IllegalStateException("consumer failed");
			}
		};
		// The listener gets the context's CacheService and tag "*". The test expects it to
		// recognise a message ID it has already committed.
		MqMessageListener listener = new MqMessageListener(context.getBean(CacheService.class), consumer, "*");
		Message good = new Message("t", "tag", SerializeUtils.serialize("good"));
		good.setMsgID("good" + System.nanoTime());
		// The same good message sent twice commits both times but reaches the consumer once, so
		// received holds 1 entry.
		assertEquals(Action.CommitMessage, listener.consume(good, null));
		assertEquals(Action.CommitMessage, listener.consume(good, null));
		assertEquals(1, consumer.received.size());
		Message bad = new Message("t", "tag", SerializeUtils.serialize("bad"));
		bad.setMsgID("bad" + System.nanoTime());
		// A failing consumer makes the listener answer ReconsumeLater and runs again on each
		// delivery: 1 good plus 2 bad attempts gives 3.
		assertEquals(Action.ReconsumeLater, listener.consume(bad, null));
		assertEquals(Action.ReconsumeLater, listener.consume(bad, null));
		assertEquals(3, consumer.received.size());
	}
}
