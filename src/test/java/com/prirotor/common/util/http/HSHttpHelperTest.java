/*
 * Sends a GET and a POST through HSHttpHelper to an in-process JDK HttpServer that echoes method,
 * Content-Type and body. The test then checks status, body, a response header, and that no pooled
 * connection is left active. The server binds port 0, so the system picks a free port, which is
 * read back into uri after start.
 */
package com.prirotor.common.util.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HSHttpHelperTest {

	private static HttpServer server;

	private static URI uri;

	/** Answers "METHOD content-type body" with status 201 and an X-Echo header. */
	@BeforeClass
	public static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ " " + body).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Echo", "yes");
			// The length is counted in bytes, so a non-ASCII body is sized correctly.
			exchange.sendResponseHeaders(201, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		uri = new URI("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void getAndPostThroughThePool() throws Exception {
		// The "form" header set is expected to send
		// application/x-www-form-urlencoded;charset=UTF-8. A GET has no body, so the echo ends in
		// a space.
		HttpRetBean get = HSHttpHelper.doUrlGetRequest(uri, HSNHttpHeader.getRequestHeaders("form"), "UTF-8", false);
		assertEquals(201, get.getStatusCode());
		assertEquals("GET application/x-www-form-urlencoded;charset=UTF-8 ", get.getBody());
		assertEquals("yes", getHeader(get, "X-Echo"));

		HttpRetBean post = HSHttpHelper.doUrlPostRequest(uri, HSNHttpHeader.getRequestHeaders("json"),
				"{\"名\":1}".getBytes(StandardCharsets.UTF_8), "UTF-8", false);
		assertEquals("POST application/json;charset=UTF-8 {\"名\":1}", post.getBody());
		// Zero active connections shows that both requests gave their connection back to the pool.
		assertEquals(0, HSNHttpPoolHelper.getHttpClientPoolNumActive());
	}

	/**
	 * Header names are compared ignoring case. It gives null when the header is absent.
	 */
	private static String getHeader(HttpRetBean ret, String name) {
		for (org.apache.http.Header header : ret.getHeaders())
			if (header.getName().equalsIgnoreCase(name))
				return header.getValue();
		return null;
	}
}
