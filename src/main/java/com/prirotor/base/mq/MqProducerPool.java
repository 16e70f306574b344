/*
 * Builds one started producer per topic from the properties: each key containing _PID holds a
 * producer id, and that key with its last three characters replaced by TOPIC holds the topic. init
 * must run after setPropertyConfigurer and, in native mode, setCacheService; afterwards
 * getProducer reads the per-topic map and getSynProducer can rebuild a missing ONS producer from
 * the properties saved for its topic. The static producerIds map records topic to producer id.
 */
package com.prirotor.base.mq;

import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.Producer;
import com.prirotor.base.cache.service.CacheService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功 能: 消息生产者
 * 类 属 性: 公共类
 */
public class MqProducerPool {

	private static final Logger log = LoggerFactory
			.getLogger(MqProducerPool.class);

	private Properties propertyConfigurer;

	private Map<String, Producer> producers = new HashMap<String, Producer>();
	
	private boolean nativeOns = false; 
	private CacheService cacheService;
	private Map<String,Properties> producerProperties = new HashMap<String,Properties> ();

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
	
	public void init() {
		String accessKey = propertyConfigurer.getProperty("ons.AccessKey");
		String secretKey = propertyConfigurer.getProperty("ons.SecretKey");
		String namesrvAddr = propertyConfigurer.getProperty("mq.NAMESRV_ADDR");
		String oNSAddr = propertyConfigurer.getProperty("mq.ONSAddr");
		// Defaults to false when ons.native is absent.
		nativeOns = Boolean.parseBoolean(propertyConfigurer.getProperty("ons.native","false"));

		for (Object o : this.propertyConfigurer.keySet()) {
			String key = String.valueOf(o);
			if (key.contains("_PID")) {
				// Drops the last three characters, e.g. ORDER_PID (9 chars) becomes ORDER_ and
				// then ORDER_TOPIC, so the key is expected to end in PID.
				String topicKey = key.substring(0, key.length() - 3)+"TOPIC";
				String topic  = propertyConfigurer.getProperty(topicKey);
				if(StringUtils.isNotBlank(topic)){
					topic = topic.trim();
				}else{
					log.error("topic和pid的属性配置错误，请参照其他消息配置！");
				}
				
				Producer producer = null;
				String pid  = propertyConfigurer.getProperty(key);
				if(StringUtils.isNotBlank(pid)){
					pid = pid.trim();
				}else{
					log.error("topic和pid的属性配置错误，请参照其他消息配置！");
				}
				
				// Native mode uses a NativeOnsProductor backed by the cache service instead, and
				// the ONS settings are not used.
				if(nativeOns){
					producer  = new NativeOnsProductor(cacheService);
					producer.start();
				}else{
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
					producer = ONSFactory.createProducer(properties);
					producer.start();
					// Saved per topic so getSynProducer can create the producer again with the
					// same settings.
					producerProperties.put(topic,properties);
				}

				// A later key resolving to the same topic replaces the earlier entries in both
				// maps.
				producerIds.put(topic, pid);
				producers.put(topic, producer);
			}
		}
	}
	

	/**
	 * Plain lookup: null when init registered no producer for the topic.
	 */
	public Producer getProducer(String topic) {
		return producers.get(topic);
	}
	
	/**
	 * Synchronized, so two callers of this method never both create a producer for the same
	 * missing topic.
	 */
	public synchronized Producer getSynProducer(String topic) {
		Producer tp = producers.get(topic);
		if(tp==null){
			Properties properties = producerProperties.get(topic);
			tp = ONSFactory.createProducer(properties);
			tp.start();
			producers.put(topic, tp);
		}
		return tp;
	}
	
	/**topic与生产者id的对应关系**/
	public static final Map<String,String> producerIds = new HashMap<String,String> (); 
}
