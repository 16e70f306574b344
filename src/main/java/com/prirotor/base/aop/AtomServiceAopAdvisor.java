/*
 * Around-advice for atom services. It reuses the traceId from the Dubbo RPC attachments, or makes
 * one with EagleEye. It then logs the start and runs the target, and on any exception it logs the
 * failure and rethrows the same object, so callers still see the original failure.
 */
package com.prirotor.base.aop;

import com.alibaba.dubbo.rpc.RpcContext;
import com.prirotor.base.exception.BusinessException;
import com.prirotor.base.util.LogUtils;
import com.taobao.eagleeye.EagleEye;

import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.core.Ordered;

/**
 * Aspect 面向切面编程
 * 
 * 对原子服务进行AOP拦截，统一进行日志打印，异常记录后继续抛出
 */
public class AtomServiceAopAdvisor implements Ordered{
	
	/**
	 * Spring gives lower order values higher precedence, so the advisors that return 0 take
	 * precedence over this one.
	 */
	public int getOrder() {
		return 100;
	}
	   
    public Object throwAopTreat(ProceedingJoinPoint pjp) throws Throwable {
		// 获得隐式参数（traceId）
		Map<String,String> hiddenParm = RpcContext.getContext().getAttachments();
		String traceId = "";
		if(hiddenParm.containsKey("traceId")){
			traceId = hiddenParm.get("traceId");
		}
		else{
			traceId = EagleEye.getTraceId();
			hiddenParm.put("traceId", traceId);
		}
		String[] infos = LogUtils.printAtomServiceAopStartLog(pjp,traceId);
		Object returnObj = null;
		try {
			returnObj = pjp.proceed();
		} 
		catch(BusinessException e){
			LogUtils.printAtomAopErrorLog(infos, e);
			throw e;
		} 
		catch(Throwable e){
			LogUtils.printAtomAopErrorLog(infos, e);
			throw e;
		}
		LogUtils.printAtomServiceAopEndLog(infos);
		return returnObj;
    }
}
