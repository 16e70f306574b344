/*
 * Holds the endpoint, access key pair and bucket name for OSS calls; all are set once in the
 * constructor and only read afterwards.
 */
package com.prirotor.base.file.oss;

/**
 * oss配置信息
 */
public class OssConfig {

	private String endpoint;

	private String accessKeyId;

	private String accessKeySecret;

	private String bucketName;

	/** 文件访问地址 */
	private String accessUrl;

	/**
	 * Nothing is checked here, and ExampleMain passes null for accessUrl.
	 */
	public OssConfig(String endpoint, String accessKeyId, String accessKeySecret, String bucketName, String accessUrl) {
		this.endpoint = endpoint;
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
		this.bucketName = bucketName;
		this.accessUrl = accessUrl;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getBucketName() {
		return bucketName;
	}
}
