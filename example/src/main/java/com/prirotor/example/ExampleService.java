package com.prirotor.example;

import com.prirotor.base.exception.BusinessException;
import com.prirotor.bo.rsp.RspInfoBO;

/** A caller's service: order() under the busi advice, notice() under the interface one, stock() under the atom one. */
public class ExampleService {

	public ExampleRsp order(String item) {
		if (item.isEmpty())
			throw new BusinessException("1001", "no item");
		return new ExampleRsp();
	}

	public RspInfoBO notice(String text) {
		return new RspInfoBO();
	}

	public int stock(String item) {
		throw new IllegalStateException("stock of " + item + " unknown");
	}

	/** The local transaction of a transactional message. */
	public void pay(Object order) {
		System.out.println("local transaction ran for " + order);
	}
}
