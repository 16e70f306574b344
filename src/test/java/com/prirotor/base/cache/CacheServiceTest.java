/*
 * Exercises the cacheService bean from cache-context.xml: storing and reading objects, expiry, key
 * patterns, loading on a miss through an executer, and counters through CacheManager. One Spring
 * context is built before all tests and closed after them. Every key starts with a prefix, and
 * clean() deletes whatever matches that prefix after each test.
 */
package com.prirotor.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirotor.base.cache.service.CacheExecuterService;
import com.prirotor.base.cache.service.CacheService;
import com.prirotor.bo.req.ReqInfoBO;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CacheServiceTest {

	private static ClassPathXmlApplicationContext context;

	private static CacheService cache;

	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own prefix and the
	 * pattern in clean() matches only that test's keys.
	 */
	private final String prefix = "cachetest:" + System.nanoTime() + ":";

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("cache-context.xml");
		cache = context.getBean("cacheService", CacheService.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@After
	public void clean() {
		// Keys are looked up by pattern first and then deleted one by one.
		for (String key : cache.getkeys(prefix + "*"))
			cache.delete(key);
	}

	@Test
	public void putGetAsClassAndDelete() {
		ReqInfoBO req = new ReqInfoBO();
		req.setUserId(5L);
		cache.put(prefix + "req", req);
		assertEquals(Long.valueOf(5), ((ReqInfoBO) cache.get(prefix + "req")).getUserId());
		assertEquals(Long.valueOf(5), cache.get(prefix + "req", ReqInfoBO.class).getUserId());
		// A key stored without a time limit is expected to report -1.
		assertEquals(Long.valueOf(-1), cache.getExpireTimeByKey(prefix + "req"));
		cache.delete(prefix + "req");
		// After delete, the typed get is expected to give null rather than throw.
		assertNull(cache.get(prefix + "req", ReqInfoBO.class));
	}

	@Test
	public void expiryAndKeysByPattern() {
		cache.put(prefix + "a", "x", 60);
		cache.put(prefix + "b", "y");
		long ttl = cache.getExpireTimeByKey(prefix + "a");
		// The time is read right after a 60-second put, so it is expected in 1..60. The ttl itself
		// is the message if this fails.
		assertTrue(String.valueOf(ttl), ttl > 0 && ttl <= 60);
		// The pattern must return exactly both keys, including b, which has no expiry.
		assertEquals(new HashSet<String>(Arrays.asList(prefix + "a", prefix + "b")), cache.getkeys(prefix + "*"));
	}

	/**
	 * Counts the calls to each loader so a test can tell a cache hit from a load. Each loader
	 * returns a one-entry map of its params joined by commas.
	 */
	static class Executer implements CacheExecuterService<Map<String, String>> {
		int outer;
		int inner;

		public Map<String, String> getParamFromDb(String... params) {
			outer++;
			return Collections.singletonMap("outer", String.join(",", params));
		}

		public Map<String, String> getInnerParamFromDb(String... params) {
			inner++;
			return Collections.singletonMap("inner", String.join(",", params));
		}
	}

	@Test
	public void getOrLoadAsksTheExecuterOnlyOnAMiss() {
		Executer executer = new Executer();
		String org = prefix + "org";
		// Params (org, "set") give the value org + ",set". Two outer lookups on one key call the
		// loader once in total, so the second answer is expected to come from the cache.
		assertEquals(Collections.singletonMap("outer", org + ",set"), cache.getFinal(executer, org, "set"));
		assertEquals(Collections.singletonMap("outer", org + ",set"), cache.getOuterCodeByKey(executer, org, "set"));
		assertEquals(1, executer.outer);
		// On the same key, inner lookups give the inner map and not the cached outer one, so inner
		// and outer results are expected to be kept apart.
		assertEquals(Collections.singletonMap("inner", org + ",set"), cache.getInnerCodeByKey(executer, org, "set"));
		assertEquals(Collections.singletonMap("inner", org + ",set"), cache.getInnerCodeByKey(executer, org, "set"));
		assertEquals(1, executer.inner);
	}

	@Test
	public void countersThroughTheManager() {
		CacheManager manager = context.getBean(CacheManager.class);
		// CacheManager works on raw byte keys, so the prefixed key is encoded as UTF-8.
		byte[] key = (prefix + "counter").getBytes(StandardCharsets.UTF_8);
		// A counter never incremented reads as null. incr starts it at 1, and incrExpireTime adds
		// one more to reach 2 and sets a 30-second expiry, which is then reported as positive.
		assertNull(manager.getIncr(key));
		assertEquals(Long.valueOf(1), manager.incr(key));
		assertEquals(Long.valueOf(2), manager.incrExpireTime(key, 30));
		assertEquals(Long.valueOf(2), manager.getIncr(key));
		assertTrue(manager.getExpireTimeByKey(key) > 0);
		assertTrue(manager.dbSize() > 0);
		manager.del(key);
	}
}
