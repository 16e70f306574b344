/*
 * Sends transactional MQ messages whose local transaction is a named method on a caller-supplied
 * service object, invoked by reflection. Each sendMsg call resolves the topic through the pool's
 * property configurer, serializes the body, takes a cached executer for the service and method,
 * stores the argument in that executer's ThreadLocal and hands both to the pool's
 * TransactionProducer. The executer commits when the reflected call returns and rolls back when it
 * throws. Outside native ONS mode, the send outcome is also written to the cache under the message
 * ID for a limited time. The static pool and cache must be injected through the instance setters
 * before any send.
 */
package com.prirotor.base.mq;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionExecuter;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.aliyun.openservices.ons.api.transaction.TransactionStatus;
import com.prirotor.base.cache.service.CacheService;
import com.prirotor.base.exception.BusinessException;
import com.prirotor.base.util.LogUtils;
import com.prirotor.base.util.SerializeUtils;
import com.prirotor.common.util.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 针对事务消息的发送<br>
 *
 */
public class MqTransactionProducer {

	private static final Logger log = LoggerFactory.getLogger(MqTransactionProducer.class);
	/**
	 * Read once at class load, so a later change of log level does not switch the debug message in
	 * sendMsg on or off.
	 */
	private static final boolean isDebugEnabled = log.isDebugEnabled(); 
	/**
	 * Executers keyed by the service's toString() followed directly by the method name, with no
	 * separator; one instance is shared by every thread using that pair.
	 */
	private static Map<Object, LocalTransactionExecuter> execters = new ConcurrentHashMap<Object, LocalTransactionExecuter>();
	/**
	 * Reflected methods, cached under the same key form as the executers.
	 */
	private static Map<String, Method> localMethods = new ConcurrentHashMap<String, Method>();
	private static MqTranProducerPool mqTranProducerPool;
	private static CacheService cacheService;

	/**
	 * Instance setter writing a static field, so configuring any one instance sets up the static
	 * sendMsg methods for all callers; until it is called, sendMsg throws a NullPointerException.
	 */
	public void setMqTranProducerPool(MqTranProducerPool mqTranProducerPool) {
		MqTransactionProducer.mqTranProducerPool = mqTranProducerPool;
	}

	public void setCacheService(CacheService cacheService) {
		MqTransactionProducer.cacheService = cacheService;
	}
	public static void sendMsg(Object mQLocalExecuterService, String method, Object arg, String topic, String tag,
			Object body) {
		// The topic argument is a property key; everything below, including the producer lookup
		// and the logs, uses the resolved value.
		topic = mqTranProducerPool.getPropertyConfigurer().getProperty(topic);
		Message msg = new Message(topic, tag, SerializeUtils.serialize(body));
		LocalTransactionExecuter localTransactionExecuter = getLocalTranExecuter(mQLocalExecuterService, method, arg);
		TransactionProducer transactionProducer = mqTranProducerPool.getTransactionProducer(topic);
		// Falls back to the synchronous producer lookup when the pool has no producer for this
		// topic.
		if (transactionProducer == null) {
			transactionProducer = mqTranProducerPool.getSynTransactionProducer(topic);
		}
		// Clears any exception left on this thread by an earlier send, so the one read in the
		// catch blocks can only come from this send.
		BusinessException.MQ_THREAD_EXCEPTION.set(null);
		try {
			// execute ignores the arg passed here and reads the executer's ThreadLocal instead,
			// which it sees only when the producer runs the local transaction on this calling
			// thread.
			SendResult srt = transactionProducer.send(msg, localTransactionExecuter, arg);
			LogUtils.printMQProducerLog(mQLocalExecuterService.getClass().getName(), method, msg, body);
			if (!mqTranProducerPool.isNativeOns()) {
				// Records success against the message ID with expiry MQ_TRAN_CHECK_EXPIRE.
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_SUCCESS, MqConstants.MQ_TRAN_CHECK_EXPIRE);
				if (isDebugEnabled)
					log.debug(new StringBuilder().append("send tran msg msgId={").append(msg.getMsgID())
							.append("}  topic=").append(topic).append(" tag=").append(tag).append("  key={")
							.append(msg.getKey()).append("}  body={").append(body).append("}  SendResult={")
							.append(srt).append("}").toString());
			}
		} catch (BusinessException e) {
			if (!mqTranProducerPool.isNativeOns()) {
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_FAILURE, MqConstants.MQ_TRAN_CHECK_EXPIRE);
			}
			// A BusinessException recorded on the thread takes precedence over the caught one when
			// rethrown.
			BusinessException re = BusinessException.MQ_THREAD_EXCEPTION.get();
			log.error(new StringBuilder().append("send tran msg exception msg={").append(msg).append("}  body={")
					.append(body).append("} ").toString(), re);
			if (re != null) {
				throw re;
			}
			throw e;
		} catch (Throwable e) {
			// Unlike the BusinessException branch, skips the cache write when the message has no
			// ID.
			if (!mqTranProducerPool.isNativeOns() && msg.getMsgID() != null) {
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_FAILURE, MqConstants.MQ_TRAN_CHECK_EXPIRE);
			}
			BusinessException re = BusinessException.MQ_THREAD_EXCEPTION.get();
			log.error(new StringBuilder().append("send tran msg exception msg={").append(msg).append("}  body={")
					.append(body).append("} ").toString(), re);
			if (re != null) {
				LogUtils.printMQErrorLog(mQLocalExecuterService.getClass().getName(), method, msg, body, re);
				throw re;
			}
			// With no recorded BusinessException, the original Throwable is logged and rethrown
			// unchanged.
			LogUtils.printMQErrorLog(mQLocalExecuterService.getClass().getName(), method, msg, body, e);
			throw e;
		}
	}
	/**
	 * Same flow as the overload above, except the message also carries the caller's key, which the
	 * debug log shows.
	 */
	public static void sendMsg(Object mQLocalExecuterService, String method, Object arg, String topic, String tag,
			String key, Object body) {
		topic = mqTranProducerPool.getPropertyConfigurer().getProperty(topic);
		Message msg = new Message(topic, tag, key, SerializeUtils.serialize(body));
		LocalTransactionExecuter localTransactionExecuter = getLocalTranExecuter(mQLocalExecuterService, method, arg);
		TransactionProducer transactionProducer = mqTranProducerPool.getTransactionProducer(topic);
		if (transactionProducer == null) {
			transactionProducer = mqTranProducerPool.getSynTransactionProducer(topic);
		}
		BusinessException.MQ_THREAD_EXCEPTION.set(null);
		try {
			SendResult srt = transactionProducer.send(msg, localTransactionExecuter, arg);
			LogUtils.printMQProducerLog(mQLocalExecuterService.getClass().getName(), method, msg, body);
			if (!mqTranProducerPool.isNativeOns()) {
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_SUCCESS, MqConstants.MQ_TRAN_CHECK_EXPIRE);
				if (isDebugEnabled)
					log.debug(new StringBuilder().append("send tran msg msgId={").append(msg.getMsgID())
							.append("}  topic=").append(topic).append(" tag=").append(tag).append("  key={")
							.append(msg.getKey()).append("}  body={").append(body).append("}  SendResult={")
							.append(srt).append("}").toString());
			}
		} catch (BusinessException e) {
			if (!mqTranProducerPool.isNativeOns()) {
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_FAILURE, MqConstants.MQ_TRAN_CHECK_EXPIRE);
			}
			BusinessException re = BusinessException.MQ_THREAD_EXCEPTION.get();
			log.error(new StringBuilder().append("send tran msg exception msg={").append(msg).append("}  body={")
					.append(body).append("} ").toString(), re);
			if (re != null) {
				throw re;
			}
			throw e;
		} catch (Throwable e) {
			if (!mqTranProducerPool.isNativeOns() && msg.getMsgID() != null) {
				cacheService.put(msg.getMsgID(), MqConstants.PRODUCT_SEND_STATUS_FAILURE, MqConstants.MQ_TRAN_CHECK_EXPIRE);
			}
			BusinessException re = BusinessException.MQ_THREAD_EXCEPTION.get();
			log.error(new StringBuilder().append("send tran msg exception msg={").append(msg).append("}  body={")
					.append(body).append("} ").toString(), re);
			if (re != null) {
				LogUtils.printMQErrorLog(mQLocalExecuterService.getClass().getName(), method, msg, body, re);
				throw re;
			}

			LogUtils.printMQErrorLog(mQLocalExecuterService.getClass().getName(), method, msg, body, e);
			throw e;
		}
	}
	/**
	 * Returns the executer for this service and method, building and caching it on first use,
	 * after storing args in its ThreadLocal, which only the current thread can see.
	 */
	private static LocalTransactionExecuter getLocalTranExecuter(Object mQLocalExecuterService, String methodName,
			Object args) {
		AbstractLocalTransactionExecuter localTransactionExecuter = (AbstractLocalTransactionExecuter) execters
				.get(new StringBuilder().append(mQLocalExecuterService).append(methodName).toString());
		if (localTransactionExecuter == null) {
			localTransactionExecuter = new AbstractLocalTransactionExecuter(mQLocalExecuterService, methodName);
			execters.put(new StringBuilder().append(mQLocalExecuterService).append(methodName).toString(),
					localTransactionExecuter);
		}
		localTransactionExecuter.setArgs(args);
		return localTransactionExecuter;
	}

	/**
	 * Local transaction step that runs the service method by reflection with the per-thread
	 * argument.
	 */
	private static class AbstractLocalTransactionExecuter implements LocalTransactionExecuter {
		private ThreadLocal<Object> args = new ThreadLocal<Object>();
		private final Object mQLocalExecuterService;
		private final String methodName;

		public AbstractLocalTransactionExecuter(Object mQLocalExecuterService, String methodName) {
			this.mQLocalExecuterService = mQLocalExecuterService;
			this.methodName = methodName;
		}

		public void setArgs(Object args) {
			this.args.set(args);
		}
		/**
		 * Any Exception from the reflected call, including the InvocationTargetException that
		 * Method.invoke wraps around the target's own exception, yields RollbackTransaction; a
		 * normal return yields CommitTransaction.
		 */
		public TransactionStatus execute(Message msg, Object arg) {
			try {
				MqTransactionProducer.invokeMethod(this.mQLocalExecuterService, this.methodName, this.args.get());// 调用本地事务方法
			} catch (Exception e) {
				log.error(new StringBuilder().append("msgid:[").append(msg.getMsgID())
						.append("]本地事务异常，默认回滚并回滚消息").toString(), e);
				return TransactionStatus.RollbackTransaction;
			} finally {
				// Cleared whatever the outcome, so a reused thread cannot pass a stale argument to
				// a later transaction.
				this.args.set(null);
			}
			return TransactionStatus.CommitTransaction;
		}
	}

	/**
	 * Looks the method up once per key and caches it only when found; if none is found, method
	 * stays null and the invoke call throws, which execute turns into a rollback. The target is
	 * always called with exactly one argument.
	 */
	private static void invokeMethod(Object mQLocalExecuterService, String methodName, Object args) throws Exception {
		Method method = localMethods
				.get(new StringBuilder().append(mQLocalExecuterService).append(methodName).toString());
		if (method == null) {
			method = ReflectionUtils.getDeclaredMethod(mQLocalExecuterService, methodName);
			if (method != null)
				localMethods.put(new StringBuilder().append(mQLocalExecuterService).append(methodName).toString(),
						method);
		}
		log.debug(new StringBuilder().append("method=").append(method).toString());
		method.invoke(mQLocalExecuterService, new Object[] { args });
	}
}
