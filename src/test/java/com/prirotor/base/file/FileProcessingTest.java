/*
 * Runs FileProcessing uploads and downloads through both back ends, chosen by OSS_NATIVE: FTP when
 * false, OSS when true. settings() hands a Properties to FileProcessing through setProp, and the
 * static calls that follow are expected to use it. roundTrips() checks uploading a file and
 * uploading a stream. The OSS test also reads and deletes objects through OssUtil directly.
 */
package com.prirotor.base.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.oss.OSSException;
import com.prirotor.base.file.oss.OssConfig;
import com.prirotor.base.file.oss.OssUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** Runs against the FTP and OSS stand-ins that stubs/start.sh starts. */
public class FileProcessingTest {

	/**
	 * Non-ASCII text checks that bytes survive encoding, and the nanoTime keeps one run's content
	 * from passing for another's.
	 */
	private static final byte[] CONTENT = ("文件内容 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);

	private static Properties settings(boolean oss) {
		Properties prop = new Properties();
		prop.setProperty("FILE_HOST", "localhost");
		prop.setProperty("FILE_USER", "ftpuser");
		prop.setProperty("FILE_PWD", "ftppass");
		prop.setProperty("FILE_PORT", "2121");
		prop.setProperty("TIME_OUT", "5000");
		prop.setProperty("FILE_UPLOAD_PATH", "/upload");
		prop.setProperty("OSS_ENDPOINT", "http://localhost:9797");
		prop.setProperty("OSS_ACCESSKEY", "key");
		prop.setProperty("OSS_ACCESSKEY_SECRET", "secret");
		// false sends files over FTP to port 2121, true sends them to the OSS endpoint on port
		// 9797.
		prop.setProperty("OSS_NATIVE", String.valueOf(oss));
		prop.setProperty("OSS_BUCKETNAME", "bucket");
		prop.setProperty("OSS_ACCESS_URL", "http://files.example");
		prop.setProperty("OSS_FILE_PATH", "files/");
		// setProp is called on a throwaway instance, yet the static methods used afterwards are
		// expected to see these settings.
		new FileProcessing().setProp(prop);
		return prop;
	}

	/** A file uploaded under a new name and a stream uploaded as named both come back whole. */
	private static void roundTrips() throws Exception {
		File local = File.createTempFile("report", ".txt");
		Files.write(local.toPath(), CONTENT);
		// With true, the stored name is expected to differ from the local name but keep .txt. The
		// returned name is what downloadFile needs.
		String stored = FileProcessing.upLoadFile(local, "THREE_ACCOUNT_CENTER", true);
		assertNotEquals(local.getName(), stored);
		assertTrue(stored.endsWith(".txt"));
		assertArrayEquals(CONTENT, Files.readAllBytes(FileProcessing.downloadFile(stored, "THREE_ACCOUNT_CENTER").toPath()));

		String name = "stream" + System.nanoTime() + ".bin";
		// With false, the stream is stored under the given name, so that name downloads it.
		FileProcessing.uploadFileByInputStream(name, new ByteArrayInputStream(CONTENT), "RESOURCES_CENTER", false);
		assertArrayEquals(CONTENT, Files.readAllBytes(FileProcessing.downloadFile(name, "RESOURCES_CENTER").toPath()));
	}

	@Test
	public void ftpUploadAndDownload() throws Exception {
		settings(false);
		roundTrips();
	}

	@Test
	public void ossUploadDownloadReadAndDelete() throws Exception {
		Properties prop = settings(true);
		roundTrips();

		String name = "shown" + System.nanoTime() + ".txt";
		String url = FileProcessing.uploadFileByInputStream(name, new ByteArrayInputStream(CONTENT), "THREE_ACCOUNT_CENTER", false);
		assertEquals("http://files.example" + File.separator + "files/threeAccount" + name, url);
		// Reads the object back under key files/threeAccount + name on the same endpoint and
		// bucket, bypassing FileProcessing.
		OssConfig config = new OssConfig(prop.getProperty("OSS_ENDPOINT"), "key", "secret", "bucket", null);
		String key = "files/threeAccount" + name;
		try (InputStream in = OssUtil.getObject(config, key)) {
			assertArrayEquals(CONTENT, IOUtils.toByteArray(in));
		}
		OssUtil.deleteFile(key, config);
		try {
			OssUtil.getObject(config, key);
			fail("deleted key still readable");
		} catch (OSSException e) {
			// Reading a deleted key is expected to raise OSSException with code NoSuchKey.
			assertEquals("NoSuchKey", e.getErrorCode());
		}
		// Uploading a file that does not exist locally is expected to end in a RuntimeException.
		assertThrows(RuntimeException.class, () -> OssUtil.uploadFile(new File(key), config, "files/"));
	}
}
