/*
 * Polls the cache every 600 ms for entries whose keys match LOCALMQ_*, claims each unclaimed
 * message, passes its tag and deserialized body to the consumer registered for its topic, then
 * deletes the entry.
 */
package com.prirotor.base.mq;

import com.prirotor.base.cache.service.CacheService;
import com.prirotor.base.exception.BusinessException;
import com.prirotor.base.util.SerializeUtils;
import com.prirotor.bo.mq.MessageInfoBO;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 本地消息监听线程(定时扫描CACHE中的本地消息并消费)<br>
 *
 */
public class NativeMqListener extends Thread {
	private static final Logger log = LoggerFactory.getLogger(NativeMqListener.class);
	public static Map<String, MqCunsumer> nativeTopics = null;// 本地主题及其消费者
	private CacheService cacheService;

	public NativeMqListener(CacheService cacheService) {
		this.cacheService = cacheService;
	}

	@Override
	public void run() {
		// Runs until the thread dies; scan exceptions and interrupts during sleep are only logged
		// and the loop goes on.
		while (true) {
			try {
				doBusi();
			} catch (Exception e) {
				log.error("本地消费者模式下出现异常了！请检查错误！", e);
			}
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				log.error("线程sleep异常！", e);
			}
		}
	}

	private void doBusi() {
		Set<String> keys = cacheService.getkeys("LOCALMQ_*");
		for (String key : keys) {
			MessageInfoBO msgbo = cacheService.get(key, MessageInfoBO.class);
			// Entries whose status is already set are claimed and skipped; setting the status and
			// writing it back claims this one.
			if (msgbo != null && msgbo.getConsumerStatus() == null) {
				msgbo.setConsumerStatus(MqConstants.CONSUMER_STATUS_UPDATE);
				cacheService.put(key, msgbo);
			} else {
				continue;
			}
			String topic = msgbo.getTopic();
			// The topic map is copied lazily from MqCunsumerSubscribe when the first message is
			// claimed.
			if (nativeTopics == null) {
				nativeTopics = MqCunsumerSubscribe.nativeTopics;
			}
			MqCunsumer mqc = nativeTopics.get(topic);
			// With no consumer for the topic, the claim is cleared so a later scan retries the
			// entry.
			if (null == mqc) {
				msgbo.setConsumerStatus(null);
				cacheService.put(key, msgbo);
				continue;
			}
			try {
				mqc.execute(msgbo.getTag(), SerializeUtils.deserialize(msgbo.getBody()));
			} catch (BusinessException e) {
				log.error("业务执行失败！消息消费失败！请检查错误", e);
			} catch (Exception e) {
				log.error("系统异常!消息消费失败！请检查错误", e);
			} finally {
				// Deleted whether consumption succeeded or failed, so a failed message is not
				// retried.
				cacheService.delete(key);
			}
		}
	}
}
