/*
 * Starts the Spring context from example-context.xml and runs each facility once, in order: the
 * advised service calls, the cache, FTP and OSS round trips, an HTTP GET, plain and transactional
 * messages, a temporary table, and then the JSON and date helpers. Later steps read what earlier
 * ones wrote. The OSS object is fetched over HTTP before it is deleted, and the latch wait comes
 * after both sends.
 */
package com.prirotor.example;

import com.aliyun.openservices.ons.api.Message;
import com.prirotor.base.cache.service.CacheService;
import com.prirotor.base.file.FileProcessing;
import com.prirotor.base.file.oss.OssConfig;
import com.prirotor.base.file.oss.OssUtil;
import com.prirotor.base.mq.MqProducerPool;
import com.prirotor.base.mq.MqTransactionProducer;
import com.prirotor.base.util.SerializeUtils;
import com.prirotor.bo.req.ReqInfoBO;
import com.prirotor.common.util.DelFormatHelper;
import com.prirotor.common.util.JDBCUtil;
import com.prirotor.common.util.JsonUtils;
import com.prirotor.common.util.http.HSHttpHelper;
import com.prirotor.common.util.http.HSNHttpHeader;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Runs each job of the library once against the stand-ins of stubs/start.sh, Redis and MariaDB. */
public class ExampleMain {

	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
		ExampleService service = context.getBean(ExampleService.class);
		// order("") throws a BusinessException inside the service and nothing here catches it, so
		// the busi advice is what turns it into a returned response, as AopAdvisorTest shows for
		// BusiService.
		System.out.println("order: " + service.order("book") + ", empty order: " + service.order(""));
		System.out.println("notice: " + service.notice("hello"));
		// stock runs under the atom advice, which logs and rethrows, so its exception has to be
		// caught here.
		try {
			service.stock("book");
		} catch (IllegalStateException e) {
			System.out.println("stock rethrown: " + e.getMessage());
		}
		System.out.println("the advisors' pipe-separated log lines are above");

		CacheService cache = context.getBean("cacheService", CacheService.class);
		// The 60 is the expire time handed to the cache manager's timed set.
		cache.put("example:greeting", "hello", 60);
		System.out.println("cache: " + cache.get("example:greeting", String.class) + ", ttl "
				+ cache.getExpireTimeByKey("example:greeting"));

		byte[] content = "file content".getBytes(StandardCharsets.UTF_8);
		// The returned stored name is the path that downloadFile fetches back into a local file
		// under the same RESOURCES_CENTER key.
		String stored = FileProcessing.uploadFileByInputStream("example.txt", new ByteArrayInputStream(content), "RESOURCES_CENTER", true);
		System.out.println("FTP: " + stored + " reads back " + new String(Files.readAllBytes(
				FileProcessing.downloadFile(stored, "RESOURCES_CENTER").toPath()), StandardCharsets.UTF_8));
		OssConfig oss = new OssConfig("http://localhost:9797", "ak", "sk", "example", null);
		// The object key is the upload path plus the file name, files/example.txt, which the
		// read-back, the HTTP GET and the delete all use.
		OssUtil.uploadFileByInputStream("example.txt", oss, new ByteArrayInputStream(content), "files/");
		System.out.println("OSS: files/example.txt reads back " + IOUtils.toString(OssUtil.getObject(oss, "files/example.txt"), StandardCharsets.UTF_8));

		System.out.println("HTTP GET: " + HSHttpHelper.doUrlGetRequest(new URI("http://localhost:9797/example/files/example.txt"),
				HSNHttpHeader.getRequestHeaders("form"), "UTF-8", false).getBody());
		OssUtil.deleteFile("files/example.txt", oss);

		context.getBean(MqProducerPool.class).getProducer("example_order")
				.send(new Message("example_order", "created", SerializeUtils.serialize("order 1")));
		System.out.println("message sent");
		MqTransactionProducer.sendMsg(service, "pay", "order 2", "ORDER_TOPIC", "paid", "order 2");
		System.out.println("transactional message sent");
		// Waits up to 60 seconds for the consumer's latch to reach zero and prints false if fewer
		// than two messages were consumed in time.
		System.out.println("both consumed: " + context.getBean(ExampleConsumer.class).received.await(60, TimeUnit.SECONDS));

		JDBCUtil jdbc = new JDBCUtil();
		jdbc.setUrl("jdbc:mysql://127.0.0.1:3306/test?useSSL=false");
		jdbc.setUser("root");
		jdbc.setPwd("");
		ReqInfoBO req = new ReqInfoBO();
		req.setUserId(7L);
		// createTable takes the request, here with user id 7, and returns the table name that
		// insert and dropTable then act on.
		String table = jdbc.createTable(req);
		jdbc.insert(Arrays.asList(1L, 2L), table);
		jdbc.dropTable(table);
		System.out.println("temp table " + table + " created, filled and dropped");

		String json = JsonUtils.objectBeanToJsonString(req);
		System.out.println("JSON: " + json + " -> userId " + JsonUtils.jsonStringToJavaBean(json, ReqInfoBO.class).getUserId());
		System.out.println("dates: " + DelFormatHelper.getNowTimeForString("2026-12-18 09:05:07"));
		context.close();
		// Exits explicitly so that no thread still running after close keeps the JVM alive.
		System.exit(0);
	}
}
