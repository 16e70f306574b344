/*
 * Around-advice for business services that turns every outcome into a returned response instead of
 * an exception. It resolves the traceId like the atom advisor, runs the target, and then writes a
 * code and description into the response by reflection. On a BusinessException or
 * ParametersException it builds a new instance of the declared return type and fills in the
 * exception's code. Any other Throwable becomes code 8888 with 失败. The array from the start log is
 * passed on to the error and end logs.
 */
package com.prirotor.base.aop;

import com.alibaba.dubbo.rpc.RpcContext;
import com.prirotor.base.exception.BusinessException;
import com.prirotor.base.exception.ParametersException;
import com.prirotor.base.util.LogUtils;
import com.prirotor.bo.busi.RspBusiBaseBO;
import com.prirotor.bo.rsp.RspInfoBO;
import com.taobao.eagleeye.EagleEye;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;

/**
 * Aspect 面向切面编程
 * 
 * 对业务服务进行AOP拦截，统一进行日志打印、异常处理
 */
public class BusiAopAdvisor implements Ordered {
	private final static Logger logger = LoggerFactory.getLogger(BusiAopAdvisor.class);
	/**
	 * Read once when the class loads, so a later change to this logger's level does not switch the
	 * debug output on or off.
	 */
	private final static boolean isDebugEnabled = logger.isDebugEnabled();
	
	public int getOrder() {
		return 0;
	}
	
    public Object throwAopTreat(ProceedingJoinPoint pjp) throws Throwable{
		//获得隐式参数（traceId）
		RpcContext rpcContext = RpcContext.getContext();
		Map<String,String> hiddenParm = rpcContext.getAttachments();
		String traceId = "";
		if(hiddenParm.containsKey("traceId")){
			traceId = hiddenParm.get("traceId");
		}
		else{
			traceId = EagleEye.getTraceId();
			hiddenParm.put("traceId", traceId);
		}
		MethodSignature methodSignature = (MethodSignature)pjp.getSignature();
		Method method = methodSignature.getMethod();
		Class<?> rspClass = method.getReturnType();
		Object rspObj = null;
		
		String[] infos = LogUtils.printBusiAopStartLog(pjp, traceId);
		try {
			rspObj = pjp.proceed();
			// Writes 0000 only if the target left respCode null, so a code the target set itself
			// is kept; a null return is left untouched.
			putCodeToRsp(rspObj, "0000", "成功");
		}
		catch (BusinessException e) {
			// Needs an accessible no-arg constructor on the declared return type; if instantiation
			// fails, that exception escapes from this catch block and is not handled by the
			// catches below.
			rspObj = rspClass.newInstance();
			String msgCode = e.getMsgCode();
			String desc = e.getMessage();
			// An empty code falls back to the cause's code and then to 8888. For example, with an
			// empty code and a BusinessException cause holding 1001, the response gets 1001, while
			// the outer exception's message remains the description.
			if(msgCode == null || "".equals(msgCode)){
				if(e.getCause() instanceof BusinessException){
					msgCode = ((BusinessException) e.getCause()).getMsgCode();
				}
				if(msgCode == null || "".equals(msgCode)){
					msgCode = "8888";
				}
			}
			LogUtils.printBusiAopErrorLog(infos, e);
			logger.error("业务服务编码："+msgCode+",业务服务编码描述："+desc);
			putCodeToRsp(rspObj, msgCode, desc);
		}
		catch (ParametersException e){
			rspObj = rspClass.newInstance();
			String msgCode = e.getMsgCode();
			String desc = e.getMessage();
			if(msgCode == null || "".equals(msgCode)){
				if(e.getCause() instanceof BusinessException){
					msgCode = ((BusinessException) e.getCause()).getMsgCode();
				}
				if(msgCode == null || "".equals(msgCode)){
					msgCode = "8888";
				}
			}
			LogUtils.printBusiAopErrorLog(infos,e);
			logger.error("业务服务编码："+msgCode+",业务服务编码描述："+desc);
			putCodeToRsp(rspObj, msgCode, desc);
		}
		catch (Throwable e) {
			logger.error("系统异常  ",e);
			rspObj = rspClass.newInstance();
			LogUtils.printBusiAopErrorLog(infos, e);
			putCodeToRsp(rspObj, "8888", "失败");
		}
		if(isDebugEnabled){
			logger.debug("业务服务切面响应报文："+rspObj.toString());
		}
		LogUtils.printBusiAopEndLog(infos);
		return rspObj;
    }
    
    private void putCodeToRsp(Object object, String code, String desc) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException{
    	putCodeToRsp(object,code,desc,false);
    }
    
    /**
     * The fields are looked up on the base classes because getDeclaredField does not search
     * superclasses, which lets any subclass instance be reached. Both type checks run, and
     * respDesc is written only together with a null respCode.
     */
    private void putCodeToRsp(Object object, String code, String desc, boolean force) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException{
    	if (object instanceof RspBusiBaseBO) {
   			Field field = RspBusiBaseBO.class.getDeclaredField("respCode");
			field.setAccessible(true);
			if(!force && field.get(object)==null){
				field.set(object, code);
				field = RspBusiBaseBO.class.getDeclaredField("respDesc");
				field.setAccessible(true);
				field.set(object, desc);
			}
			else if(force){
				if(field.get(object)==null){
					field.set(object, code);
					field = RspBusiBaseBO.class.getDeclaredField("respDesc");
					field.setAccessible(true);
					field.set(object, desc);
				}
			}
   		}
    	if (object instanceof RspInfoBO) {
   			Field field = RspInfoBO.class.getDeclaredField("respCode");
			field.setAccessible(true);
			if(!force && field.get(object)==null){
				field.set(object, code);
				field = RspInfoBO.class.getDeclaredField("respDesc");
				field.setAccessible(true);
				field.set(object, desc);
			}
			else if(force){
				if(field.get(object)==null){
					field.set(object, code);
					field = RspInfoBO.class.getDeclaredField("respDesc");
					field.setAccessible(true);
					field.set(object, desc);
				}
			}
   		}
    }
}
