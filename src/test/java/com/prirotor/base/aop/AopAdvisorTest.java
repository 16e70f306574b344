/*
 * Checks three advisors wired by aop-context.xml against small nested services. The busi and
 * intfce advisors turn outcomes into response codes, while the atom advisor logs and rethrows.
 * Each service method first calls throwFor, which picks an exception by mode, so one method covers
 * success and every failure kind. The last test captures System.err to confirm that the log lines
 * carry the Dubbo trace id.
 */
package com.prirotor.base.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.rpc.RpcContext;
import com.prirotor.base.exception.BusinessException;
import com.prirotor.base.exception.ParametersException;
import com.prirotor.bo.busi.RspBusiBaseBO;
import com.prirotor.bo.intfce.RspIntfceBaseBO;
import com.prirotor.bo.rsp.RspInfoBO;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class AopAdvisorTest {

	public static class BusiRsp extends RspBusiBaseBO {
		private static final long serialVersionUID = 1L;
	}

	public static class IntfceRsp extends RspIntfceBaseBO {
		private static final long serialVersionUID = 1L;
	}

	/** Throws what the mode names, else answers with the given code (null: left for the advisor). */
	public static class BusiService {
		public BusiRsp call(String mode, String presetCode) {
			throwFor(mode);
			BusiRsp rsp = new BusiRsp();
			rsp.setRespCode(presetCode);
			return rsp;
		}
	}

	public static class IntfceService {
		public IntfceRsp call(String mode) {
			throwFor(mode);
			return new IntfceRsp();
		}

		public RspInfoBO info(String mode) {
			throwFor(mode);
			return new RspInfoBO();
		}
	}

	/**
	 * A single shared instance, so atomAdvisorLogsAndRethrows can use assertSame to confirm the
	 * same exception came back rather than a wrapper.
	 */
	static final RuntimeException OTHER = new IllegalStateException("boom");

	static void throwFor(String mode) {
		if ("busi".equals(mode))
			throw new BusinessException("1001", "busi failed");
		// An empty outer code with a coded cause: the busi test expects the cause's 2002 together
		// with the outer message.
		if ("cause".equals(mode))
			throw new BusinessException("", "outer", new BusinessException("2002", "inner"));
		if ("nocode".equals(mode))
			throw new BusinessException(null, "no code");
		if ("param".equals(mode))
			throw new ParametersException("name");
		if ("other".equals(mode))
			throw OTHER;
	}

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("aop-context.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static void assertRsp(String code, String desc, RspBusiBaseBO rsp) {
		assertEquals(code, rsp.getRespCode());
		assertEquals(desc, rsp.getRespDesc());
	}

	@Test
	public void busiAdvisorTurnsOutcomesIntoResponseCodes() {
		BusiService service = context.getBean("busiService", BusiService.class);
		assertRsp("0000", "成功", service.call("ok", null));
		// A code the service already set is kept.
		assertEquals("0001", service.call("ok", "0001").getRespCode());
		// A coded BusinessException keeps its code and message, and a null code falls back to 8888
		// with the message. A ParametersException gives 7777 with the prefix and field name, and
		// any other exception gives 8888 and 失败.
		assertRsp("1001", "busi failed", service.call("busi", null));
		assertRsp("2002", "outer", service.call("cause", null));
		assertRsp("8888", "no code", service.call("nocode", null));
		assertRsp("7777", "入参校验失败: name", service.call("param", null));
		assertRsp("8888", "失败", service.call("other", null));
	}

	@Test
	public void intfceAdvisorFillsInterfaceAndInfoResponses() {
		IntfceService service = context.getBean("intfceService", IntfceService.class);
		// The intfce advisor maps the same outcomes onto both IntfceRsp and the plain RspInfoBO.
		assertEquals("0000", service.call("ok").getRespCode());
		assertEquals("2002", service.call("cause").getRespCode());
		assertEquals("7777", service.call("param").getRespCode());
		IntfceRsp failed = service.call("other");
		assertEquals("8888", failed.getRespCode());
		assertEquals("失败", failed.getRespDesc());
		assertEquals("0000", service.info("ok").getRespCode());
		assertEquals("1001", service.info("busi").getRespCode());
	}

	@Test
	public void atomAdvisorLogsAndRethrows() {
		BusiService service = context.getBean("atomService", BusiService.class);
		// On success the atom advisor leaves the response as it is, so the code stays null.
		assertEquals(null, service.call("ok", null).getRespCode());
		try {
			service.call("other", null);
			fail("atom advisor must rethrow");
		} catch (IllegalStateException e) {
			assertSame(OTHER, e);
		}
	}

	@Test
	public void logLinesCarryTheCallersTraceId() {
		// Swaps System.err for a buffer so the log output can be searched; the finally restores it
		// and clears the RPC context, so other tests see neither.
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			// The advisors read the trace id from this Dubbo RPC attachment, and each log line
			// starts with it.
			RpcContext.getContext().setAttachment("traceId", "T-42");
			context.getBean("busiService", BusiService.class).call("busi", null);
		} finally {
			System.setErr(err);
			RpcContext.removeContext();
		}
		String log = captured.toString();
		// Each expected line starts with the trace id, the class and the method name, followed by
		// a number: 1 and 2 on BusiLogger, and 0 on BusiErrorLogger for this failing busi call.
		String head = "T-42|" + BusiService.class.getName() + ".call|";
		assertTrue(log, log.contains("BusiLogger - " + head + "1|"));
		assertTrue(log, log.contains("BusiErrorLogger - " + head + "0|"));
		assertTrue(log, log.contains("BusiLogger - " + head + "2|"));
	}
}
