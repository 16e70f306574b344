package com.prirotor.base.mq;

import com.prirotor.bo.mq.MqSubScribeInfoBO;
import com.prirotor.bo.mq.MqSubScribeSingleBO;

import java.util.List;

/**
 * 功 能: MQ消费者接口
 * 类 属 性: 公共类
 */
public interface MqCunsumer {
	
	/**
	 * 功 能: 订阅单条消息
	 * 返 回: 订阅消息实体
	 */
	public MqSubScribeSingleBO subscribe();

	/**
	 * 功 能: 订阅多条消息
	 * 返 回: 订阅消息实体列表
	 */
	public List<MqSubScribeInfoBO> subscribeList();

	/**
	 * 功 能: 执行
	 * 参 数：@param msgId 消息id
	 * 参 数：@param body 具体消息
	 * 返 回：void
	 */
	public void execute(String msgId, Object body);
	
}
