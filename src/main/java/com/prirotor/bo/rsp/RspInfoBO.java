/*
 * General response with a code and a description. The intfce advice fills it too, as
 * AopAdvisorTest checks through IntfceService.info, for example with 1001 for a business failure.
 */
package com.prirotor.bo.rsp;

import java.io.Serializable;

/**
 * 通用响应信息：响应编码与描述，由切面在未设置时填写
 */
public class RspInfoBO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 响应编码 */
	private String respCode;

	/** 响应描述 */
	private String respDesc;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	@Override
	public String toString() {
		return "RspInfoBO [respCode=" + respCode + ", respDesc=" + respDesc + "]";
	}
}
