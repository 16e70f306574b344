/*
 * Checks JsonUtils conversion of ReqInfoBO to and from JSON, both as a single bean and as a typed
 * List, and the error raised on bad input.
 */
package com.prirotor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.prirotor.base.exception.ResourceException;
import com.prirotor.bo.req.ReqInfoBO;

import java.util.List;

import org.junit.Test;

public class JsonUtilsTest {

	@Test
	public void beanRoundTripAndCollections() {
		ReqInfoBO req = new ReqInfoBO();
		req.setUserId(7L);
		String json = JsonUtils.objectBeanToJsonString(req);
		// Only userId appears, so fields left null are expected to be left out.
		assertEquals("{\"userId\":7}", json);
		assertEquals(Long.valueOf(7), JsonUtils.jsonStringToJavaBean(json, ReqInfoBO.class).getUserId());
		List<ReqInfoBO> list = JsonUtils.jsonStringToJavaBean("[" + json + "]",
				JsonUtils.getCollectionType(List.class, ReqInfoBO.class));
		assertEquals(Long.valueOf(7), list.get(0).getUserId());
		// null is expected to become the empty string.
		assertEquals("", JsonUtils.objectBeanToJsonString(null));
	}

	@Test
	public void malformedOrUnknownInputIsAResourceException() {
		// Truncated JSON and an unknown property are both expected to end as a ResourceException
		// with code C994.
		for (String bad : new String[] { "{userId:", "{\"other\":1}" }) {
			try {
				JsonUtils.jsonStringToJavaBean(bad, ReqInfoBO.class);
				fail(bad);
			} catch (ResourceException e) {
				assertEquals("C994", e.getMsgCode());
			}
		}
	}
}
