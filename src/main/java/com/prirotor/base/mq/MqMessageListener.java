/*
 * Wraps each delivery in start, error and end log lines from LogUtils. The status cache is read
 * before the consumer runs and written after it finishes or fails.
 */
package com.prirotor.base.mq;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.prirotor.base.cache.service.CacheService;
import com.prirotor.base.util.LogUtils;
import com.prirotor.base.util.SerializeUtils;

/**
 * 
 * ONS消息监听：把消息交给一个MqCunsumer消费，消费状态记在CACHE中，
 * 已消费成功的重复投递不再执行，消费失败的要求重新投递<br>
 *
 */
public class MqMessageListener implements MessageListener {
	/**
	 * MQ_EXPIRE is divided by 1000 to get the seconds the timed cache put takes: 600000 gives 600.
	 */
	private static final int CONSUMER_STATUS_EXPIRE = (int) (MqConstants.MQ_EXPIRE / 1000);
	private final CacheService cacheService;
	private final MqCunsumer mqCunsumer;

	/**
	 * @param tag 订阅的标签表达式；消费者执行时收到的是消息自身的标签，与本地模式一致
	 */
	public MqMessageListener(CacheService cacheService, MqCunsumer mqCunsumer, String tag) {
		this.cacheService = cacheService;
		this.mqCunsumer = mqCunsumer;
	}

	@Override
	public Action consume(Message message, ConsumeContext context) {
		String[] infos = LogUtils.printMQConsumerStartLog(message, mqCunsumer);
		String statusKey = MqConstants.MQ_PREFIX + message.getMsgID();
		try {
			// Only a recorded success skips the consumer, so a missing status or a failure status
			// runs it again.
			if (!MqConstants.CONSUMER_STATUS_SUCCESS.equals(cacheService.get(statusKey))) {
				mqCunsumer.execute(message.getTag(), SerializeUtils.deserialize(message.getBody()));
				cacheService.put(statusKey, MqConstants.CONSUMER_STATUS_SUCCESS, CONSUMER_STATUS_EXPIRE);
			}
		} catch (Throwable e) {
			cacheService.put(statusKey, MqConstants.CONSUMER_STATUS_FAILURE, CONSUMER_STATUS_EXPIRE);
			LogUtils.printMQConsumerErrorLog(infos, e);
			return Action.ReconsumeLater;
		}
		LogUtils.printMQConsumerEndLog(infos);
		return Action.CommitMessage;
	}
}
