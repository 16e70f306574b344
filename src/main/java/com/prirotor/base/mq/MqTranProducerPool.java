/*
 * Same per-topic scheme as the plain producer pool, but for transactional producers: init pairs
 * each key containing _PID with its _TOPIC key and starts one producer per topic. Every ONS
 * producer gets the injected LocalTransactionChecker at creation, so setLocalTransactionChecker
 * and setPropertyConfigurer, plus setCacheService for native mode, must be called before init.
 * getSynTransactionProducer recreates a missing ONS producer from properties saved per topic.
 */
package com.prirotor.base.mq;

import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.transaction.LocalTransactionChecker;
import com.aliyun.openservices.ons.api.transaction.TransactionProducer;
import com.prirotor.base.cache.service.CacheService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqTranProducerPool {
	private static final Logger log = LoggerFactory.getLogger(MqTranProducerPool.class);
	private Map<String,TransactionProducer> producers = new HashMap<String,TransactionProducer>();//事务消息生产者
	/**
	 * Shared by every ONS transaction producer built here, including those rebuilt on demand.
	 */
	private LocalTransactionChecker localTransactionChecker;//事务消息业务状态检查业务类
	private Properties propertyConfigurer;
	private boolean nativeOns = false;
	private CacheService cacheService;
	private Map<String,Properties> producerProperties = new HashMap<String,Properties> ();
	
	public void setLocalTransactionChecker(LocalTransactionChecker localTransactionChecker) {
		this.localTransactionChecker = localTransactionChecker;
	}
	public void setPropertyConfigurer(Properties propertyConfigurer) {
		this.propertyConfigurer = propertyConfigurer;
	}
	public Properties getPropertyConfigurer() {
		return propertyConfigurer;
	}
	
	public boolean isNativeOns() {
		return nativeOns;
	}

	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}
	
	public void init(){
		String accessKey = propertyConfigurer.getProperty("ons.AccessKey");
		String secretKey = propertyConfigurer.getProperty("ons.SecretKey");
		String namesrvAddr = propertyConfigurer.getProperty("mq.NAMESRV_ADDR");
		String oNSAddr = propertyConfigurer.getProperty("mq.ONSAddr");
		// No default string is given, but parseBoolean of a missing value still yields false.
		nativeOns = Boolean.parseBoolean(propertyConfigurer.getProperty("ons.native"));

		for(Object o : this.propertyConfigurer.keySet()) {
			String key = String.valueOf(o);
			if (key.contains("_PID")) {
				String topicKey = key.substring(0, key.length() - 3)+"TOPIC";//key里包含PID，进行截取得到TOPIC，为获取配置文件里一致
				String topic  = propertyConfigurer.getProperty(topicKey);
				if(StringUtils.isNotBlank(topic)){
					topic = topic.trim();
				}else{
					log.error("topic和pic的属性配置错误，请参照其他消息配置！{PID:"+key+",TOPIC:"+topicKey+"}");
				}
				
				TransactionProducer producer = null;
				
				// In native mode the producer id is never read, so a blank _PID value goes
				// unreported; the topic still keys the producer.
				if(nativeOns){
					producer = new NativeTransOnsProductor(cacheService);
					producer.start();
				}else{
					String pid  = propertyConfigurer.getProperty(key);
					if(StringUtils.isNotBlank(pid)){
						pid = pid.trim();
					}else{
						log.error("topic和pic的属性配置错误，请参照其他消息配置！{PID:"+key+",TOPIC:"+topicKey+"}");
					}
					Properties properties = new Properties();
					properties.put("ProducerId", pid);
					// 您在控制台创建的AccessKey。
					if (StringUtils.isNotBlank(accessKey)) {
						properties.put("AccessKey", accessKey);
					}
					// 您在控制台创建的SecretKey。
					if (StringUtils.isNotBlank(secretKey)) {
						properties.put("SecretKey", secretKey);
					}
					// 设置TCP接入域名，进入控制台的实例管理页面的“获取接入点信息”区域查看。
					if (StringUtils.isNotBlank(namesrvAddr)) {
						properties.put("NAMESRV_ADDR", namesrvAddr);
					}
					if (StringUtils.isNotBlank(oNSAddr)) {//设置HTTP接入域名
						properties.put("ONSAddr", oNSAddr);
					}
					// The checker is fixed at creation; a checker set later only reaches producers
					// created afterwards, such as those rebuilt in getSynTransactionProducer.
					producer = ONSFactory.createTransactionProducer(properties, localTransactionChecker);
					producer.start();
					
					producerProperties.put(topic, properties);
				}

				// A later key resolving to the same topic replaces the earlier producer; no
				// topic-to-id map is kept here, unlike MqProducerPool.producerIds.
				producers.put(topic, producer);
			}
		}
	}
	
	public TransactionProducer getTransactionProducer(String topic){
		return producers.get(topic);
	}
	
	/**
	 * Synchronized so callers of this method never both create a producer for a missing topic; the
	 * rebuilt one uses the saved properties and the current checker.
	 */
	public synchronized TransactionProducer getSynTransactionProducer(String topic) {
		TransactionProducer tp = producers.get(topic);
		if(tp==null){
			Properties properties = producerProperties.get(topic);
			tp = ONSFactory.createTransactionProducer(properties, localTransactionChecker);
			tp.start();
			producers.put(topic, tp);
		}
		return tp;
	}
}
