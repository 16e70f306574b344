/*
 * Implements the ONS Producer interface without a broker. Each send gives the message a new id and
 * stores its topic, tag and body in the cache for a listener to pick up. Every send variant goes
 * through send, and the started flag only records start and shutdown.
 */
package com.prirotor.base.mq;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.Producer;
import com.aliyun.openservices.ons.api.SendCallback;
import com.aliyun.openservices.ons.api.SendResult;
import com.prirotor.base.cache.service.CacheService;
import com.prirotor.bo.mq.MessageInfoBO;

import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * 
 * 本地消息生产者(消息存入CACHE，由NativeMqListener扫描消费)<br>
 *
 */
public class NativeOnsProductor implements Producer {
	/** 本地消息在缓存中的key前缀，与NativeMqListener扫描的一致 */
	public static final String LOCAL_MQ_PREFIX = "LOCALMQ_";
	protected final CacheService cacheService;
	private volatile boolean started = false;

	public NativeOnsProductor(CacheService cacheService) {
		this.cacheService = cacheService;
	}

	@Override
	public SendResult send(Message message) {
		// A random UUID without dashes, 32 hex characters, used both as the message id and as the
		// suffix of the cache key after LOCALMQ_.
		String msgId = UUID.randomUUID().toString().replace("-", "");
		message.setMsgID(msgId);
		MessageInfoBO msgbo = new MessageInfoBO();
		msgbo.setTopic(message.getTopic());
		msgbo.setTag(message.getTag());
		msgbo.setBody(message.getBody());
		// Stored without expiry as a MessageInfoBO whose consumerStatus stays null, the
		// not-yet-consumed state.
		cacheService.put(LOCAL_MQ_PREFIX + msgId, msgbo);
		SendResult result = new SendResult();
		result.setMessageId(msgId);
		result.setTopic(message.getTopic());
		return result;
	}

	@Override
	public void sendOneway(Message message) {
		send(message);
	}

	@Override
	public void sendAsync(Message message, SendCallback sendCallback) {
		// The callback runs on the caller's thread before sendAsync returns, and a failure in send
		// propagates instead of reaching onException.
		sendCallback.onSuccess(send(message));
	}

	@Override
	public void setCallbackExecutor(ExecutorService callbackExecutor) {
		// 本地模式同步回调，不使用线程池
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isClosed() {
		return !started;
	}

	@Override
	public void start() {
		started = true;
	}

	@Override
	public void updateCredential(Properties credentialProperties) {
		// 本地模式无需鉴权
	}

	@Override
	public void shutdown() {
		started = false;
	}
}
