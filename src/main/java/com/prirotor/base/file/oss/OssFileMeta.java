/*
 * Holds a bucket name and an object path inside that bucket as a plain mutable pair; both start
 * null, and toString prints them in bracket form, e.g. OssFileMeta [bucketName=b,
 * ossFilePath=a/x.txt].
 */
package com.prirotor.base.file.oss;

/**
 * 功 能: 操作oss文件元数据封装类
 */
public class OssFileMeta {

	/**
	 * 桶名字
	 */
	private String bucketName;
	
	/**
	 * 文件oss路径
	 */
	private String ossFilePath;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getOssFilePath() {
		return ossFilePath;
	}

	public void setOssFilePath(String ossFilePath) {
		this.ossFilePath = ossFilePath;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("OssFileMeta [bucketName=");
		builder.append(bucketName);
		builder.append(", ossFilePath=");
		builder.append(ossFilePath);
		builder.append("]");
		return builder.toString();
	}
	
	
	
}
