/*
 * Adds a transactional send to the cache-backed producer: the local transaction runs
 * synchronously, and only a CommitTransaction status lets the message be stored.
 */
package com.prirotor.base.mq;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.exception.ONSClientException;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;
import com.prirotor.base.cache.service.CacheService;

/**
 * 
 * 本地事务消息生产者：先执行本地事务，提交后消息存入CACHE，回滚时与ONS一样抛出异常<br>
 *
 */
public class NativeTransOnsProductor extends NativeOnsProductor implements TransactionProducer {

	public NativeTransOnsProductor(CacheService cacheService) {
		super(cacheService);
	}

	@Override
	public SendResult send(Message message, LocalTransactionExecuter executer, Object arg) {
		TransactionStatus status = executer.execute(message, arg);
		// Any other status, including an unknown one, throws; nothing is stored and no later
		// status check happens.
		if (status != TransactionStatus.CommitTransaction) {
			throw new ONSClientException("本地事务未提交，消息回滚：" + status);
		}
		// Hands off to the plain send, which assigns the id and writes the cache entry.
		return send(message);
	}
}
