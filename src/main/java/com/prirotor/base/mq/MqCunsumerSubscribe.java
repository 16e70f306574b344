/*
 * Starts message consumers once Spring supplies the application context: it takes the cache
 * service and the propertyConfigurer properties, builds an optional set of excluded consumer ids,
 * then asks every MqCunsumer bean for its subscription and registers it. Subscription fields are
 * property keys, not values; topic and consumer id are looked up in the properties before use. In
 * native mode each consumer is only recorded by resolved topic in the static nativeTopics map and
 * one NativeMqListener is started after all beans; otherwise one ONS consumer is built, subscribed
 * and started per bean.
 */
package com.prirotor.base.mq;

import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.prirotor.base.cache.service.CacheService;
import com.prirotor.bo.mq.MqSubScribeSingleBO;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 功 能: 订阅mq，并接受信息，执行功能
 * 类 属 性: 公共类
 */
public class MqCunsumerSubscribe  implements ApplicationContextAware {

	private static final Logger log = LoggerFactory.getLogger(MqCunsumerSubscribe.class);
	
	/**
	 * Read once at construction, so a later change of log level does not affect the debug checks
	 * below.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * Static reflection cache keyed by the service's string form joined with the method name,
	 * shared by all instances.
	 */
	private static Map<String, Method> localMethods = new HashMap<String, Method>();
	
	private CacheService cacheService;
	private Properties props;

	private boolean nativeOns = false;
	
	/**
	 * Stays null unless the isIntfaceProject bean asks for exclusion; null means no consumer is
	 * skipped.
	 */
	private static Set<String> excludeConsumerSet = null;
	public static Map<String,MqCunsumer> nativeTopics = new HashMap<String,MqCunsumer>();

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		cacheService = applicationContext.getBean( "cacheService",CacheService.class);
		props = applicationContext.getBean("propertyConfigurer", Properties.class);

		// 接口项目需排除配置的消费者
		if(applicationContext.containsBean("isIntfaceProject")){
			ProjectNameUtils pro = applicationContext.getBean("isIntfaceProject", ProjectNameUtils.class);
			if(pro.isNeedExcludeMqConsumer()){
				// INTERFACE_MQ_CONSUMER is a comma list of consumer-id keys, e.g. "A_CID,B_CID"
				// gives {A_CID, B_CID}; entries are not trimmed, so " B_CID" would not match.
				String[] excludeConsumers = props.getProperty("INTERFACE_MQ_CONSUMER","").split(",");
				excludeConsumerSet = new HashSet<String>(excludeConsumers.length);
				for(String excludeConsumer:excludeConsumers){
					excludeConsumerSet.add(excludeConsumer);
				}
			}
		}
		
		String accessKey = props.getProperty("ons.AccessKey");
		String secretKey = props.getProperty("ons.SecretKey");
		String namesrvAddr = props.getProperty("mq.NAMESRV_ADDR");
		String oNSAddr = props.getProperty("mq.ONSAddr");
		log.debug("namesrvAddr="+namesrvAddr);
		log.debug("oNSAddr="+oNSAddr);
		// A missing ons.native parses as false, so ONS consumers are the default.
		nativeOns = Boolean.parseBoolean(props.getProperty("ons.native"));
		
		Map<String,MqCunsumer> mqMap = applicationContext.getBeansOfType(MqCunsumer.class);
		Set<String> keys = mqMap.keySet();
		// Each bean is started in turn; an exception from one, such as a non-numeric thread count,
		// is caught and logged and the loop goes on.
		for(String key:keys){
			MqCunsumer mqc = mqMap.get(key);
			try {
				startConsumer(accessKey, secretKey, namesrvAddr, oNSAddr, mqc);
			} catch (Throwable e) {
				log.error(e.getMessage(),e);
			}
		}
		// Started once, after the loop, when every bean has already been added to nativeTopics.
		if(nativeOns){
			NativeMqListener mql = new NativeMqListener(cacheService);
			mql.start();
		}
	}
	
	private void startConsumer(String accessKey, String secretKey, String namesrvAddr, String oNSAddr,
			MqCunsumer mqc) {
		if (mqc != null) {
			MqSubScribeSingleBO mqBO = mqc.subscribe();
			// A subscription missing a consumer id, topic or tag is skipped without any log.
			if (mqBO != null && StringUtils.isNotBlank(mqBO.getConsumerId()) 
					&& StringUtils.isNotBlank(mqBO.getTopic()) && StringUtils.isNotBlank(mqBO.getTag())) {
				if(excludeConsumerSet!=null&&excludeConsumerSet.contains(mqBO.getConsumerId())){
					if(isDebugEnabled){
						log.debug("排除的ConsumerId="+mqBO.getConsumerId());
					}
					return ;
				}
				Properties properties = new Properties();
				if(isDebugEnabled){
					log.debug("注册的ConsumerId="+mqBO.getConsumerId());
				}
				
				// getTopic gives a property key whose value is the real topic, e.g.
				// ORDER_TOPIC=order-t resolves to order-t; a blank value is logged and
				// registration continues.
				String topic  = props.getProperty(mqBO.getTopic());
				if(StringUtils.isNotBlank(topic)){
					topic = topic.trim();
				}else{
					log.error("topic为"+mqBO.getTopic()+"的消息主题配置不正确！请配置！");
				}
				
				if(nativeOns){
					nativeTopics.put(topic, mqc);
				}else{
					String consumerId  = props.getProperty(mqBO.getConsumerId());
					if(StringUtils.isNotBlank(consumerId)){
						consumerId = consumerId.trim();
					}else{
						log.error("消费者id为"+mqBO.getConsumerId()+"的消费者配置不正确！请配置！");
					}
					properties.put("ConsumerId", consumerId);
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
						log.debug("NAMESRV_ADDR  is  not  null");
					}
					if (StringUtils.isNotBlank(oNSAddr)) {//设置HTTP接入域名
						properties.put("ONSAddr", oNSAddr);
					}
					
					//线程数按具体的消费者配置
					String consumeThreadNumsStr = props.getProperty(mqBO.getConsumerId()+"_THREAD_NUMS");
					// Concurrency comes from the property <consumerIdKey>_THREAD_NUMS, e.g.
					// ORDER_CID_THREAD_NUMS=10 gives 10 threads, else CONSUME_THREAD_NUMS (5).
					if(StringUtils.isNotBlank(consumeThreadNumsStr)){
						int consumeThreadNums = Integer.parseInt(consumeThreadNumsStr.trim());
						properties.put("ConsumeThreadNums", consumeThreadNums);//设置并发度
					}else{
						properties.put("ConsumeThreadNums", MqConstants.CONSUME_THREAD_NUMS);
					}
	
					Consumer consumer = ONSFactory.createConsumer(properties);
					consumer.subscribe(topic, mqBO.getTag(), new MqMessageListener(cacheService,mqc,mqBO.getTag()));
					consumer.start();
				}
			}
		}
	}

	
	/**
	 * Finds the first declared method with the given name, caches it, and invokes it with args as
	 * one argument; overloads are not told apart and inherited methods are not searched.
	 */
	private void invokeMethod(Object service,String methodName,Object args) throws Exception {
		Method method = localMethods.get(service + methodName);
		if (method == null) {
			Class<?> serviceClass = service.getClass();
			Method[] declaredMethods = serviceClass.getDeclaredMethods();
			for (Method declaredMethod : declaredMethods) {
				if (methodName.equals(declaredMethod.getName())) {
					localMethods.put(service + methodName, declaredMethod);
					method = declaredMethod;
					break;
				}
			}
		}
		method.invoke(service, args);
	}

}
