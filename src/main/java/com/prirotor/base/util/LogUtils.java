/*
 * Writes pipe-separated trace lines for AOP-wrapped calls, business calls, atom-service calls,
 * scheduled tasks and MQ produce/consume events, each kind to its own SLF4J logger. A start method
 * builds a String array, logs it and returns it. Slot 0 holds the trace id plus a class.method
 * head, and the next slots hold a status code and the start time. The matching end or error method
 * takes that same array, overwrites the status and end-time slots (and for errors an exception
 * slot) in place, and logs it again. Every line goes through getLogInfoByStrings, which blanks
 * null or blank slots and joins them with '|'. MQ lines take their trace id from the Dubbo RPC
 * attachments or EagleEye, and consumer lines use a per-instance cache plus env.properties, which
 * is loaded once at class initialization.
 */
package com.prirotor.base.util;

import com.alibaba.dubbo.rpc.RpcContext;
import com.aliyun.openservices.ons.api.Message;
import com.prirotor.base.mq.MqCunsumer;
import com.prirotor.base.mq.MqProducerPool;
import com.prirotor.common.util.ThrowableInfoUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taobao.eagleeye.EagleEye;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <p>Description: 日志工具类</p>
 *
 */

public class LogUtils {

    private static final Logger log = LoggerFactory.getLogger(LogUtils.class); //日志

    /**
     * Each logger's name is its marker class's full name, so each kind of line can get its own
     * level and output in the logging configuration.
     */
    private static final Logger atomLog = LoggerFactory.getLogger(AtomServiceAopLogger.class); //原子服务调用AOP日志

    private static final Logger atomErrorLog = LoggerFactory.getLogger(AtomServiceAopErrorLogger.class); //原子服务调用AOP错误日志

    private static final Logger busilog = LoggerFactory.getLogger(BusiLogger.class); //业务系统调用日志

    private static final Logger busiErrorLog = LoggerFactory.getLogger(BusiErrorLogger.class); //业务系统调用错误日志

    private static final Logger aoplog = LoggerFactory.getLogger(AOPLogger.class); //AOP日志

    private static final Logger aopErrorLog = LoggerFactory.getLogger(AOPErrorLogger.class); //AOP错误日志

    private static final Logger mqlog = LoggerFactory.getLogger(MQLogger.class); //MQ日志

    private static final Logger mqErrorLog = LoggerFactory.getLogger(MQErrorLogger.class); //MQ错误日志

    private static final Logger timedLog = LoggerFactory.getLogger(TimedTaskAopLogger.class); //定时任务AOP日志

    private static final Logger timedErrorLog = LoggerFactory.getLogger(TimedTaskAopErrorLogger.class); //定时任务AOP错误日志

    /**
     * Also used inside the head in slot 0, so one slot can expand into several '|' fields in the
     * printed line.
     */
    private static final String SEPARATOR = "|"; //分隔符


    private static final String CLASS_METHOD_SEPARATOR = "."; //类与方法间的分隔符

    /**
     * Status codes live in slot 1 and are overwritten in the same array as a call moves from start
     * to end or error.
     */
    private static final String START_IDENTIFICATION = "1"; //开始

    private static final String END_IDENTIFICATION = "2"; //结束

    private static final String ERROR_IDENTIFICATION = "0"; //异常

    /**
     * The MQ role code is appended as the last field of the MQ head.
     */
    private static final String MQPRODUCER = "1"; //MQ MQPRODUCER节点标志

    private static final String MQCONSUMER = "2"; //MQ CONSUMER节点标志

    /**
     * One mapper is shared by every method and thread; it is not reconfigured anywhere in this
     * class.
     */
    private static final ObjectMapper mapper = new ObjectMapper(); //mapper
    /**
     * key为consumer本身；value[0]:consumer类名，value[1]:配置文件中的ConsumerId
     */
    private static final Map<Object,String[]> classNameMap = new ConcurrentHashMap<Object,String[]>();

    /**
     * Written as the method name on every consumer line, whatever method actually ran.
     */
    private static final String CONSUMER_METHOD_NAME = "execute";

    /**
     * A single method name compared with equals; AOP start methods return null for it, and the
     * paired end/error methods then skip logging.
     */
    private static final String excludeMethods = "subscribe";

    /**
     * Filled once by the static block below; only read to map consumer IDs.
     */
    private static final Properties props = new Properties();
    static{
        InputStream ins = null;
        try {
            // Looked up through LogUtils's class loader while the class is initializing.
            ins = LogUtils.class.getClassLoader().getResourceAsStream("env.properties");
            props.load(ins);
        } catch (IOException e) {
            // Rethrowing unchecked makes class initialization fail, so no method here runs with
            // unloaded properties.
            throw new RuntimeException("\u52a0\u8f7denv.properties\u51fa\u9519",e);
        }finally{
          // A failed close is only logged, because the properties are already loaded by then.
          if(ins!=null){
              try {
                  ins.close();
                } catch (IOException e) {
                       log.error(e.getMessage(),e);
                }
          }
        }

    }

    /**
     * 打印AOP起始信息,函数描述说明
     * traceId|className.methodName|1|startTime|endTime|...
     *
     *
     * */
    public static final String[] printAopStartLog(ProceedingJoinPoint pjp,String traceId)
            throws Throwable{
        // Taken first, so the start time precedes argument serialization.
        Long nowTime = System.currentTimeMillis(); //开始节点的时间
        // Sixteen fixed slots give every AOP line the same field count; slots never set print as
        // empty fields, e.g. slots 8 to 15 always end the line as blanks.
        String[] infos = new String[16];
        //公共头部信息
        String className = pjp.getTarget().getClass().getName();//类名
        String methodString = pjp.getSignature().getName();//方法名
        // The exclusion check comes before any logging, so an excluded call produces no line and
        // returns null.
        if(excludeMethods.equals(methodString)){//排除一些方法不打印日志
            return null;
        }

        StringBuilder commonHead = new StringBuilder(traceId + SEPARATOR); //日志头部公共信息
        commonHead.append(className);//类名
        commonHead.append(CLASS_METHOD_SEPARATOR);//分割类、方法
        commonHead.append(methodString);//方法名
        infos[0] = commonHead.toString();
        infos[1] = START_IDENTIFICATION;
        infos[2] = nowTime.toString();
        // Slot 3 is the end time, left empty until printAopEndLog or printAopErrorLog fills it.
        infos[3] = "";
        Object[] params = pjp.getArgs();
        // Only the first argument is serialized, into slot 5; slot 4 is kept for the error keyword
        // and slot 6 for the exception text. With no arguments, slots 4 to 7 stay null and print
        // blank.
        if(params != null && params.length > 0){
            infos[4] = "";
            commonHead.append(SEPARATOR);
            try {
                infos[5] = mapper.writeValueAsString(params[0]);
            } catch (JsonProcessingException e) {
                // If JSON fails, a fixed prefix plus toString is used, with CRLF pairs removed so
                // the entry stays on one line.
                infos[5] = ("\u8bf7\u6c42\u62a5\u6587\u8f6cjson\u51fa\u9519\uff0c\u6539\u7528toString\u65b9\u6cd5" + params[0])
                    .replace("\r\n", "") ;
            }
            infos[6] = "";
            infos[7] = "";
        }

        aoplog.info(getLogInfoByStrings(infos));

        // The caller must keep this array and hand it to printAopEndLog or printAopErrorLog, which
        // modify it in place.
        return infos;

    }

    /**
     * 打印AOP异常日志
     *
     *
     * */
    public static void printAopErrorLog(String[] infos,String keyWord,Throwable e){
        // Null comes from an excluded method, so the error line is skipped as well.
        if(infos==null){
            return;
        }
        Long nowTime = System.currentTimeMillis(); //当前时间

        // Slot 2 still holds the start time, so the error line carries both start and end times.
        infos[1] = ERROR_IDENTIFICATION;
        infos[3] = nowTime.toString();
        infos[4] = keyWord;
        // The trace text is only written when it is non-null; otherwise slot 6 keeps whatever the
        // start call left there.
        if(ThrowableInfoUtils.getThrowableStrRep(e) != null){
            infos[6] = ThrowableInfoUtils.getThrowableStrRep(e)
                .replace("\r\n", "");
        }
        aopErrorLog.error(getLogInfoByStrings(infos));
    }


    /**
     * 打印AOP结束日志
     *
     *
     * */
    public static void printAopEndLog(String[] infos,String keyWord,Object obj){
        if(infos==null){
            return;
        }
        Long nowTime = System.currentTimeMillis(); //当前时间

        // Only the status and end time change; the request JSON from the start line is printed
        // again.
        infos[1] = END_IDENTIFICATION;
        infos[3] = nowTime.toString();
        aoplog.info(getLogInfoByStrings(infos));

    }

    /**
     * 打印MQ 生产前的日志信息
     * @param className MQ服务提供者className
     * @param method     MQ服务提供者方法名
     * @param msg    消息
     * @param body   消息体
     *
     * */
    public static final void printMQProducerLog(String className,String method,Message msg,Object body){
        Long nowTime = System.currentTimeMillis(); //开始节点的时间

        // The trace id comes from the RPC context or EagleEye rather than from a parameter.
        StringBuilder commonHead = new StringBuilder(getTraceId() + SEPARATOR); //日志头部公共信息

        // Head layout: traceId|msgId|class.method|1, which prints as four fields inside slot 0.
        commonHead.append(msg.getMsgID());
        commonHead.append(SEPARATOR);
        // Slots: head, status, start time, end time, producer id, topic, tag, key, body.
        String[] infos = new String[9];
        commonHead.append(className);//类名
        commonHead.append(CLASS_METHOD_SEPARATOR);//分割类、方法
        commonHead.append(method);//方法名
        commonHead.append(SEPARATOR);//分割

        commonHead.append(MQPRODUCER);//生产者
        infos[0] = commonHead.toString();

        infos[1] = START_IDENTIFICATION;
        infos[2] = nowTime.toString();
        // A produce event is logged once, so its end time equals its start time.
        infos[3] = infos[2];
        infos[5] = msg.getTopic();
        // Set after slot 5 because the producer id is looked up by topic; a topic with no entry
        // leaves a blank field.
        infos[4] = MqProducerPool.producerIds.get(infos[5]);
        infos[6] = msg.getTag();
        infos[7] = msg.getKey();

        //请求报文
        try {
            // The whole body is serialized, not just one argument as in the AOP start log.
            infos[8] = mapper.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            infos[8] = ("\u8bf7\u6c42\u62a5\u6587\u8f6cjson\u51fa\u9519\uff0c\u6539\u7528toString\u65b9\u6cd5" + body).replace("\r\n", "") ;
        }

        //打印日志
        mqlog.info(getLogInfoByStrings(infos));
    }

    /**
     * 打印MQ生产者的错误日志
     * @param className MQ服务提供者className
     * @param method     MQ服务提供者方法名
     * @param msg    消息
     * @param body   消息体
     * @param e      异常
     *
     * */
    public static void printMQErrorLog(String className,String method,Message msg,Object body,Throwable e){
        Long nowTime = System.currentTimeMillis(); //开始节点的时间

        StringBuilder commonHead = new StringBuilder(getTraceId() + SEPARATOR); //日志头部公共信息

        commonHead.append(msg.getMsgID());
        commonHead.append(SEPARATOR);
        // Same layout as the producer start line, with one more slot (9) for the exception text.
        String[] infos = new String[10];
        commonHead.append(className);//类名
        commonHead.append(CLASS_METHOD_SEPARATOR);//分割类、方法
        commonHead.append(method);//方法名
        commonHead.append(SEPARATOR);//分割

        // Marked with the producer role code even though this is an error line.
        commonHead.append(MQPRODUCER);//生产者
        infos[0] = commonHead.toString();

        infos[1] = ERROR_IDENTIFICATION;
        infos[2] = nowTime.toString();
        infos[3] = infos[2];
        infos[5] = msg.getTopic();
        infos[4] = MqProducerPool.producerIds.get(infos[5]);
        infos[6] = msg.getTag();
        infos[7] = msg.getKey();

        //请求报文
        try {
            infos[8] = mapper.writeValueAsString(body);
        } catch (JsonProcessingException e1) {
            infos[8] = ("\u8bf7\u6c42\u62a5\u6587\u8f6cjson\u51fa\u9519\uff0c\u6539\u7528toString\u65b9\u6cd5" + body).replace("\r\n", "") ;
        }
        //异常信息
        if(ThrowableInfoUtils.getThrowableStrRep(e) != null){
            // CRLF pairs are removed so the stack trace stays on one log line.
            infos[9] = ThrowableInfoUtils.getThrowableStrRep(e)
                .replace("\r\n", "");
        }

        mqErrorLog.error(getLogInfoByStrings(infos));
    }

    /**
     *
     * 打印MQ Cunsumer开始日志
     * @param msg     MQ消息
     * @param consumer MQ Cunsumer
     *
     * */
    public static final String[] printMQConsumerStartLog(Message msg,MqCunsumer consumer){
        Long nowTime = System.currentTimeMillis(); //开始节点的时间

        StringBuilder commonHead = new StringBuilder(getTraceId() + SEPARATOR); //日志头部公共信息

        commonHead.append(msg.getMsgID());
        commonHead.append(SEPARATOR);
        String[] infos = new String[9];
        // Cache lookup by consumer instance, so the class name and consumer id are resolved once
        // per consumer.
        String[] consumerInfos = classNameMap.get(consumer);
        // The get-then-put is not atomic; two first calls at once may both build the entry, and
        // the later put replaces the earlier one with equal contents.
        if(consumerInfos == null){
            consumerInfos = new String[2];
            String className = null;
            // A JDK proxy's generated class name says nothing about the consumer, so the
            // invocation handler's class name is logged instead.
            if(Proxy.isProxyClass(consumer.getClass())){
                //代理对象取InvocationHandler的类名
                className = Proxy.getInvocationHandler(consumer).getClass().getName();
            }else{
                className = consumer.getClass().getName();
            }
            consumerInfos[0] = className;
            // The consumer id from subscribe() is used as a key into env.properties; the mapped
            // value, or null when absent, becomes slot 4.
            consumerInfos[1] = props.getProperty(consumer.subscribe().getConsumerId());
            classNameMap.put(consumer, consumerInfos);
        }

        commonHead.append(consumerInfos[0]);//类名
        commonHead.append(CLASS_METHOD_SEPARATOR);//分割类、方法
        commonHead.append(CONSUMER_METHOD_NAME);//方法名
        commonHead.append(SEPARATOR);//分割

        commonHead.append(MQCONSUMER);//消费者节点标识
        infos[0] = commonHead.toString();

        infos[1] = START_IDENTIFICATION;
        infos[2] = nowTime.toString();
        // Slot 3 is the end time, filled by the end or error call; slot 8 is never set and prints
        // as a trailing blank field.
        infos[3] = "";
        infos[4] = consumerInfos[1];    //consumerId
        infos[5] = msg.getTopic();      //topic
        infos[6] = msg.getTag();    //tag 标签
        infos[7] = msg.getKey();        //key 关键字

        //打印日志
        mqlog.info(getLogInfoByStrings(infos));

        // Return the array so the same array can be passed to printMQConsumerEndLog or
        // printMQConsumerErrorLog.
        return infos;
    }

    /**
     * 打印MQ Cunsumer 结束日志
     * @param infos MQ描述日志
     * */
    public static void printMQConsumerEndLog(String[] infos){
        // Expects the array returned by printMQConsumerStartLog and changes it in place.
        Long nowTime = System.currentTimeMillis(); //当前时间

        infos[1] = END_IDENTIFICATION;
        infos[3] = nowTime.toString();


        mqlog.info(getLogInfoByStrings(infos));
    }

    /**
     * 打印MQ Cunsumer 失败日志
     * @param infos MQ描述信息
     * @param e 异常
     * */
    public static void printMQConsumerErrorLog(String[] infos,Throwable e){
        Long nowTime = System.currentTimeMillis(); //当前时间

        // Status and end time are set on the caller's array before copying, so the original
        // reflects the error too.
        infos[1] = ERROR_IDENTIFICATION;
        infos[3] = nowTime.toString();
        //开始日志的描述信息只有9项，异常信息放在第10项
        String[] errorInfos = Arrays.copyOf(infos, Math.max(infos.length, 10));
        if(ThrowableInfoUtils.getThrowableStrRep(e) != null){
            errorInfos[9] = ThrowableInfoUtils.getThrowableStrRep(e)
                    .replace("\r\n", "");
        }
        mqErrorLog.error(getLogInfoByStrings(errorInfos));
    }

    /**
     * 打印业务系统AOP起始信息,函数描述说明
     * traceId|className.methodName|1|startTime|endTime|params|exception
     *
     *
     * */
    public static final String[] printBusiAopStartLog(ProceedingJoinPoint pjp,String traceId)
            throws Throwable{
        Long nowTime = System.currentTimeMillis(); //开始节点的时间

        // The head is started before the exclusion check and discarded when the method is
        // excluded.
        StringBuilder commonHead = new StringBuilder(traceId + SEPARATOR); //日志头部公共信息
        String className = pjp.getTarget().getClass().getName();//类名
        String methodString = pjp.getSignature().getName();//方法名
        if(excludeMethods.equals(methodString)){//排除一些方法不打印日志
            return null;
        }
        commonHead.append(className);//类名
        commonHead.append(CLASS_METHOD_SEPARATOR);
        commonHead.append(methodString);//方法名

        // Slots: head, status, start time, end time, parameters, exception.
        String[] infos = new String[6];
        infos[0] = commonHead.toString();
        infos[1] = START_IDENTIFICATION;
        infos[2] = nowTime.toString();
        infos[3] = "";

        //获取Object[]参数拼接字符串，参数为一个则直接传递，参数为多个则数组传递
        Object[] params = pjp.getArgs();

        //参数类型
        StringBuilder paramsStr = null;
        if(params != null && params.length > 0){
            // Example: arguments ("a", null, 3) produce [\"a\",null,3] in slot 4.
            if(params.length != 1){
                paramsStr = new StringBuilder();
                paramsStr.append("[");
                for (Object obj : params) {
                    String objStr = null;
                    // A null argument keeps objStr null, and StringBuilder appends it as the text
                    // null.
                    if(obj != null){
                        try {
                            objStr = mapper.writeValueAsString(obj);
                        } catch (JsonProcessingException e) {
                            objStr = ("\u8bf7\u6c42\u62a5\u6587\u8f6cjson\u51fa\u9519\uff0c\u6539\u7528toString\u65b9\u6cd5" + obj)
                                .replace("\r\n", "");
                        }
                    }
                    paramsStr.append(objStr);
                    paramsStr.append(",");
                }
                // Drops the trailing comma; with two or more arguments at least one comma was
                // appended.
                paramsStr.setLength(paramsStr.length() - 1);
                paramsStr.append("]");

                infos[4] = paramsStr.toString();
            }else{
                // A single argument is serialized as is, without the surrounding brackets.
                try {
                    infos[4] = mapper.writeValueAsString(params[0]);
                } catch (JsonProcessingException e) {
                    infos[4] = ("\u8bf7\u6c42\u62a5\u6587\u8f6cjson\u51fa\u9519\uff0c\u6539\u7528toString\u65b9\u6cd5" + params[0])
                        .replace("\r\n", "") ;
                };
            }
        }

        busilog.info(getLogInfoByStrings(infos));

        // Pass this array to printBusiAopEndLog or printBusiAopErrorLog; null means the method was
        // excluded.
        return infos;

    }

    /**
     * 打印业务系统AOP异常日志
     *
     *
     * */
    public static void printBusiAopErrorLog(String[] infos,Throwable e){
        if(infos==null){
            return;
        }
        Long nowTime = System.currentTimeMillis(); //当前时间

        // The array is modified in place; slot 2 still holds the start time.
        infos[1] = ERROR_IDENTIFICATION;
        infos[3] = nowTime.toString();
        if(ThrowableInfoUtils.getThrowableStrRep(e) != null){
            // Slot 5 is the exception slot reserved by the start method.
            infos[5] = ThrowableInfoUtils.getThrowableStrRep(e)
                .replace("\r\n", "");
        }

        busiErrorLog.error(getLogInfoByStrings(infos));
    }

    /**
     * 打印业务系统AOP结束日志
     *
     *
     * */
    public static void printBusiAopEndLog(String[] infos){
        if(infos==null){
            return;
        }
        Long nowTime = System.currentTimeMillis(); //当前时间

        // Only the status and end time change; the parameters from the start line are printed
        // again.
        infos[1] = END_IDENTIFICATION;
        infos[3] = nowTime.toString();


        busilog.info(getLogInfoByStrings(infos));
    }

    /**
    * 打印原子服务AOP起始信息,函数描述说明
    * traceId|className.methodName|1|startTime|endTime|params|exception
    *
    *
    * */
    public static final String[] printAtomServiceAopStartLog(ProceedingJoinPoint pjp,String traceId)
           throws Throwable{
       // Builds the same six-slot layout as printBusiAopStartLog but logs to the atom-service
       // logger.
       Long nowTime = System.currentTimeMillis(); //开始节点的时间

       StringBuilder commonHead = new StringBuilder(traceId + SEPARATOR); //日志头部公共信息
       String className = pjp.getTarget().getClass().getName();//类名
       String methodString = pjp.getSignature().getName();//方法名
       if(excludeMethods.equals(methodString)){//排除一些方法不打印日志
           return null;
       }
       commonHead.append(className);//类名
       commonHead.append(CLASS_METHOD_SEPARATOR);
       commonHead.append(methodString);//方法名

       String[] infos = new String[6];
       infos[0] = commonHead.toString();
       infos[1] = START_IDENTIFICATION;
       infos[2] = nowTime.toString();
       infos[3] = "";

       //获取Object[]参数拼接字符串，参数为一个则直接传递，参数为多个则数组传递
       Object[] params = pjp.getArgs();

       //参数类型
       StringBuilder paramsStr = null;
       if(params != null && params.length > 0){
           // Two or more arguments are joined into a bracketed JSON-like list; one argument is
           // serialized on its own.
           if(params.length != 1){
               paramsStr = new StringBuilder();
               paramsStr.append("[");
               for (Object obj : params) {
                   String objStr = null;
                   if(obj != null){
                       try {
                           objStr = mapper.writeValueAsString(obj);
                       } catch (JsonProcessingException e) {
                           objStr = ("\u8bf7\u6c42\u62a5\u6587\u8f6cjson\u51fa\u9519\uff0c\u6539\u7528toString\u65b9\u6cd5" + obj)
                               .replace("\r\n", "") ;
                       }
                   }
                   paramsStr.append(objStr);
                   paramsStr.append(",");
               }
               // Removes the last comma before closing the bracket.
               paramsStr.setLength(paramsStr.length() - 1);
               paramsStr.append("]");

               infos[4] = paramsStr.toString();

           }else{
               try {
                   infos[4] = mapper.writeValueAsString(params[0]);
               } catch (JsonProcessingException e) {
                   infos[4] = ("\u8bf7\u6c42\u62a5\u6587\u8f6cjson\u51fa\u9519\uff0c\u6539\u7528toString\u65b9\u6cd5" + params[0])
                       .replace("\r\n", "") ;
               };
           }
       }

       atomLog.info(getLogInfoByStrings(infos));

       // Pass this array to printAtomServiceAopEndLog or printAtomAopErrorLog.
       return infos;

   }

    /**
     * 打印原子服务AOP结束日志
     *
     *
     * */
    public static void printAtomServiceAopEndLog(String[] infos){
        if(infos==null){
            return;
        }
        Long nowTime = System.currentTimeMillis(); //当前时间

        // Status and end time overwrite the start line's values in the same array.
        infos[1] = END_IDENTIFICATION;
        infos[3] = nowTime.toString();


        atomLog.info(getLogInfoByStrings(infos));
    }

    /**
     * 打印原子服务AOP异常日志
     *
     *
     * */
    public static void printAtomAopErrorLog(String[] infos,Throwable e){
        if(infos==null){
            return;
        }
        Long nowTime = System.currentTimeMillis(); //当前时间

        // Same in-place update as the business error log, but written to the atom-service error
        // logger.
        infos[1] = ERROR_IDENTIFICATION;
        infos[3] = nowTime.toString();
        if(ThrowableInfoUtils.getThrowableStrRep(e) != null){
            infos[5] = ThrowableInfoUtils.getThrowableStrRep(e)
                .replace("\r\n", "");
        }

        atomErrorLog.error(getLogInfoByStrings(infos));
    }

    /**
     * Example: {"t|a.B","1","100","",null} becomes "t|a.B|1|100||", since each slot gets a
     * trailing '|' and the last one is cut off.
     */
    private static final String getLogInfoByStrings(String[] infos){
        StringBuilder stb = new StringBuilder();
        for (String info : infos) {
            // isBlank also treats whitespace-only strings as empty.
            if(StringUtils.isBlank(info)){
                info = "";
            }
            stb.append(info + SEPARATOR);
        }
        // Only trims when there is more than one character: an empty array gives "", and a single
        // blank slot gives "|".
        if(stb.length()>1){
            stb.setLength(stb.length()-1);
        }
        return stb.toString();
    }

    /**
     * 获取链路跟踪码，优先取RPC隐式参数中的traceId，否则取EagleEye的traceId
     *
     * */
    private static final String getTraceId(){
        String traceId = "";
        // The attachments are Dubbo's per-call RPC context values for the current thread.
        Map<String, String> hiddenParm = RpcContext.getContext()
            .getAttachments();
        // A present traceId key wins even when its value is null, which then prints as null in the
        // head.
        if(hiddenParm.containsKey("traceId")){
            traceId = hiddenParm.get("traceId");
        }else{
            // Without an RPC attachment, the EagleEye trace of the current context is used.
            traceId = EagleEye.getTraceId();
        }

        return traceId;
    }

    /**
    * 打印定时任务AOP开始日志
    * traceId|className.methodName|1|startTime|endTime|...
    *
    *
    * */
   public static final String[] printTimedTaskAopStartLog(ProceedingJoinPoint pjp,String traceId){
       // Unlike the other AOP start methods, this one declares no checked exception.
       Long nowTime = System.currentTimeMillis(); //开始节点的时间

       StringBuilder commonHead = new StringBuilder(traceId + SEPARATOR); //日志头部公共信息
       String className = pjp.getTarget().getClass().getName();//类名
       String methodString = pjp.getSignature().getName();//方法名
       if(excludeMethods.equals(methodString)){//排除一些方法不打印日志
           return null;
       }
       commonHead.append(className);//类名
       commonHead.append(CLASS_METHOD_SEPARATOR);
       commonHead.append(methodString);//方法名

       // Same six-slot layout as the business log, but slot 4 is never filled because arguments
       // are not logged.
       String[] infos = new String[6];
       infos[0] = commonHead.toString();
       infos[1] = START_IDENTIFICATION;
       infos[2] = nowTime.toString();
       infos[3] = "";


       timedLog.info(getLogInfoByStrings(infos));

       return infos;

   }

   /**
    * 打印定时任务AOP异常日志
    *
    *
    * */
   public static void printTimedTaskAopErrorLog(String[] infos,Throwable e){
       if(infos==null){
           return;
       }
       Long nowTime = System.currentTimeMillis(); //当前时间

       // The array is modified in place, so the start time in slot 2 stays beside the new end
       // time.
       infos[1] = ERROR_IDENTIFICATION;
       infos[3] = nowTime.toString();
       if(ThrowableInfoUtils.getThrowableStrRep(e) != null){
           // Slot 5 is the exception slot; if the trace text is null it stays empty.
           infos[5] = ThrowableInfoUtils.getThrowableStrRep(e)
               .replace("\r\n", "");
       }

       timedErrorLog.error(getLogInfoByStrings(infos));
   }

   /**
    * 打印定时任务AOP结束日志
    *
    *
    * */
   public static void printTimedTaskAopEndLog(String[] infos){
       if(infos==null){
           return;
       }
       Long nowTime = System.currentTimeMillis(); //当前时间

       // Only the status and end time change before the line is printed again.
       infos[1] = END_IDENTIFICATION;
       infos[3] = nowTime.toString();


       timedLog.info(getLogInfoByStrings(infos));
   }

}
