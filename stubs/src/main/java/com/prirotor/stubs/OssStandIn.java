/*
 * Stand-in for Aliyun OSS: a small HTTP server that keeps objects as files in a folder, on the
 * path-style requests the OSS client sends to a localhost endpoint: PUT, GET and DELETE on
 * /bucket/key. A missing key answers 404 with an OSS-style XML error.
 * Usage: OssStandIn <port> <data folder>
 */
package com.prirotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class OssStandIn {

	private static Path root;

	public static void main(String[] args) throws IOException {
		root = Paths.get(args[1]).toAbsolutePath().normalize();
		Files.createDirectories(root);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", OssStandIn::handle);
		server.start();
	}

	/**
	 * No signature is checked here, unlike OSS, which rejects a request whose signature does not
	 * match. The bucket is just the first folder of the path.
	 */
	private static void handle(HttpExchange exchange) throws IOException {
		String requestId = UUID.randomUUID().toString();
		exchange.getResponseHeaders().add("x-oss-request-id", requestId);
		Path object = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		try (InputStream in = exchange.getRequestBody()) {
			switch (exchange.getRequestMethod()) {
			case "PUT":
				Files.createDirectories(object.getParent());
				Files.copy(in, object, StandardCopyOption.REPLACE_EXISTING);
				// The ETag here is the request id, not a hash of the content as OSS returns.
				exchange.getResponseHeaders().add("ETag", "\"" + requestId + "\"");
				exchange.sendResponseHeaders(200, -1);
				break;
			case "GET":
				if (!Files.isRegularFile(object)) {
					String error = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
							+ "<Message>The specified key does not exist.</Message><RequestId>" + requestId
							+ "</RequestId><HostId>localhost</HostId></Error>";
					byte[] body = error.getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().add("Content-Type", "application/xml");
					exchange.sendResponseHeaders(404, body.length);
					exchange.getResponseBody().write(body);
					break;
				}
				exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, Files.size(object));
				Files.copy(object, exchange.getResponseBody());
				break;
			case "DELETE":
				Files.deleteIfExists(object);
				exchange.sendResponseHeaders(204, -1);
				break;
			default:
				exchange.sendResponseHeaders(405, -1);
			}
		} finally {
			exchange.close();
		}
	}
}
