package com.prirotor.example;

import com.prirotor.bo.busi.RspBusiBaseBO;

/** The example service's response. */
public class ExampleRsp extends RspBusiBaseBO {

	private static final long serialVersionUID = 1L;
}
