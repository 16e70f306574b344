/*
 * Shared messaging tests that run once per mode. A subclass calls start(true or false) in its
 * @BeforeClass, and start builds the context from messaging-context.xml with a Properties bean
 * named propertyConfigurer. The tests here then run in that context and stop() closes it.
 * RecordingConsumer beans queue their deliveries so tests can wait for asynchronous messages.
 * LocalService plays the local transaction of a transactional send.
 */
package com.prirotor.base.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.aliyun.openservices.ons.api.Message;
import com.prirotor.base.exception.BusinessException;
import com.prirotor.base.util.SerializeUtils;
import com.prirotor.bo.mq.MqSubScribeInfoBO;
import com.prirotor.bo.mq.MqSubScribeSingleBO;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

/** The messaging jobs in one mode; ONS mode runs against the ONS stand-in of stubs/start.sh. */
public abstract class MessagingTestBase {

	/**
	 * Records each delivery as {first argument, body}. The constructor takes property names such
	 * as ORDER_CID, not their values.
	 */
	public static class RecordingConsumer implements MqCunsumer {
		/**
		 * A blocking queue lets a delivering thread and the polling test share it.
		 */
		final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		private final MqSubScribeSingleBO subscription = new MqSubScribeSingleBO();

		public RecordingConsumer(String consumerIdKey, String topicKey) {
			subscription.setConsumerId(consumerIdKey);
			subscription.setTopic(topicKey);
			// Tag "*" subscribes to every tag of the topic.
			subscription.setTag("*");
		}

		public MqSubScribeSingleBO subscribe() {
			return subscription;
		}

		public List<MqSubScribeInfoBO> subscribeList() {
			return null;
		}

		public void execute(String msgId, Object body) {
			received.add(new Object[] { msgId, body });
		}
	}

	/** The local transaction: keeps its argument, or fails with a BusinessException for "fail". */
	public static class LocalService {
		final BlockingQueue<Object> saved = new LinkedBlockingQueue<Object>();
		/**
		 * Kept so a test can check that sendMsg rethrows this very exception object.
		 */
		BusinessException thrown;

		void save(Object arg) {
			if ("fail".equals(arg)) {
				thrown = new BusinessException("3003", "local failed");
				throw thrown;
			}
			saved.add(arg);
		}
	}

	static GenericApplicationContext context;

	static Properties props;

	static GenericApplicationContext start(boolean nativeOns) {
		// The mode and the millisecond time make every topic and group name new for each start,
		// for example ORDER_TOPIC becomes order_local followed by the time.
		String run = (nativeOns ? "local" : "ons") + System.currentTimeMillis();
		props = new Properties();
		props.setProperty("ons.native", String.valueOf(nativeOns));
		props.setProperty("ons.AccessKey", "ak");
		props.setProperty("ons.SecretKey", "sk");
		props.setProperty("mq.NAMESRV_ADDR", "127.0.0.1:9876");
		props.setProperty("ORDER_PID", "PID_ORDER_" + run);
		props.setProperty("ORDER_TOPIC", "order_" + run);
		props.setProperty("TRAN_PID", "PID_TRAN_" + run);
		props.setProperty("TRAN_TOPIC", "tran_" + run);
		props.setProperty("ORDER_CID", "CID_ORDER_" + run);
		props.setProperty("TRAN_CID", "CID_TRAN_" + run);
		props.setProperty("SKIPPED_CID", "CID_SKIPPED_" + run);
		props.setProperty("SKIPPED_TOPIC", "skipped_" + run);
		// Names a consumer id key whose consumer is expected not to be started. LocalMessagingTest
		// checks this.
		props.setProperty("INTERFACE_MQ_CONSUMER", "SKIPPED_CID");
		context = new GenericApplicationContext();
		// Must be registered before refresh(), which creates the beans that read these properties.
		context.getBeanFactory().registerSingleton("propertyConfigurer", props);
		new XmlBeanDefinitionReader(context).loadBeanDefinitions("classpath:messaging-context.xml");
		context.refresh();
		return context;
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	static Object[] next(String consumer) throws InterruptedException {
		// Waits up to 60 seconds for the next delivery to the named consumer bean. It gives null
		// on time-out, which callers turn into a failed assertion.
		return context.getBean(consumer, RecordingConsumer.class).received.poll(60, TimeUnit.SECONDS);
	}

	@Test
	public void plainMessageReachesItsConsumer() throws Exception {
		String topic = props.getProperty("ORDER_TOPIC");
		context.getBean(MqProducerPool.class).getProducer(topic)
				.send(new Message(topic, "created", SerializeUtils.serialize("order 1")));
		Object[] got = next("orderConsumer");
		assertNotNull("no message arrived", got);
		// The first recorded value is expected to be the tag "created", not a message ID.
		assertEquals("created", got[0]);
		assertEquals("order 1", got[1]);
	}

	@Test
	public void transactionalMessageSentOnlyOnCommit() throws Exception {
		LocalService service = context.getBean(LocalService.class);
		try {
			// save is run with "fail" and throws. sendMsg is expected to hand back that same
			// exception.
			MqTransactionProducer.sendMsg(service, "save", "fail", "TRAN_TOPIC", "paid", "rolled back");
			fail("the local method's exception must come back");
		} catch (BusinessException e) {
			assertSame(service.thrown, e);
		}
		// This call also passes a message key, "key-1". save must succeed first, and the message
		// must then reach tranConsumer.
		MqTransactionProducer.sendMsg(service, "save", "ok", "TRAN_TOPIC", "paid", "key-1", "committed");
		assertEquals("ok", service.saved.poll());
		Object[] got = next("tranConsumer");
		assertNotNull("no message arrived", got);
		assertEquals("paid", got[0]);
		assertEquals("committed", got[1]);
		// Two more quiet seconds show that the rolled-back message was never delivered.
		assertNull(context.getBean("tranConsumer", RecordingConsumer.class).received.poll(2, TimeUnit.SECONDS));
	}
}
