/*
 * Wraps object-storage calls around one client that is built on first use and shared by every
 * method: upload from a File or a stream, download to the system temp directory, delete, and open
 * a read stream. Every method gets the client through getOssclient, so the endpoint and
 * credentials of the first OssConfig decide the client; later configs only supply the bucket name.
 * Upload and delete log failures and rethrow them; download rethrows them unchecked.
 */
package com.prirotor.base.file.oss;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssUtil {

	private static final Logger log = LoggerFactory.getLogger(OssUtil.class);
	
	/**
	 * 缓存的阿里云OSS客户端对象
	 */
	private static OSSClient ossClient;

	/**
	 * Builds the client only while the cached field is null, with CNAME support off; later calls
	 * return that same instance whatever config they pass.
	 */
	public static synchronized OSSClient getOssclient(OssConfig ossConfig) {
		if (ossClient == null) {
			ClientConfiguration conf = new ClientConfiguration();
			conf.setSupportCname(false);
			ossClient = new OSSClient(ossConfig.getEndpoint(), ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(), conf);
		}
		return ossClient;
	}

	/**
	 * 上传文件
	 * 
	 * @param file
	 */
	public static void uploadFile(File file, OssConfig ossConfig, String uploadPath) {

		String fileName = file.getName();
		try {
			OSSClient ossClient = getOssclient(ossConfig);
			// 获取指定文件的输入流
			InputStream content = new FileInputStream(file);
			// 创建上传Object的Metadata
			ObjectMetadata meta = new ObjectMetadata();
			// 必须设置ContentLength
			meta.setContentLength(file.length());
			// 上传文件
			ossClient.putObject(ossConfig.getBucketName(), uploadPath + fileName, content, meta);
		} catch (OSSException oe) {
			log.error("连接远程oss服务器出错！", oe);
			throw oe;
		} catch (FileNotFoundException e) {
			log.error("检查文件【"+fileName+"是否存在】", e);
			throw new RuntimeException(e);
		} catch (ClientException ce) {
			log.error("连接oss客户端出错！", ce);
			throw ce;
		}
	}

	// 上传文件
    public static void uploadFileByInputStream(String fileName, OssConfig ossConfig, InputStream inputStream, String uploadPath) throws OSSException, ClientException{
        OSSClient ossClient = getOssclient(ossConfig);
        // The key is uploadPath followed by fileName with nothing between, e.g. "docs/" + "a.pdf"
        // gives "docs/a.pdf"; no length metadata is set, and failures propagate to the caller.
        ossClient.putObject(ossConfig.getBucketName(), uploadPath + fileName, inputStream);
    }

	/**
	 * 下载文件到本地临时目录
	 * 
	 * @param filePath
	 *            要下载的文件的路径
	 */
	public static File downloadFile(String filePath, OssConfig ossConfig) {
		// 获取客户端对象
		OSSClient ossClient = getOssclient(ossConfig);
		// 指定的下载路径下的文件名字(tmp/UUID.ext)
		String fileName = UUID.randomUUID()+filePath.substring(filePath.contains(".") ? filePath.lastIndexOf(".") : filePath.length(), filePath.length());
		// 定义文件下载的路径
		String dir = System.getProperty("java.io.tmpdir");
		// The local name is a random UUID plus the key's text from its last dot on, e.g. key
		// img/2.jpg becomes <tmpdir>/<uuid>.jpg; a key without a dot gives <tmpdir>/<uuid>.
		fileName = dir + File.separator + fileName;
		File dirFile = new File(dir);
		if (!dirFile.exists()){
			dirFile.mkdirs();
		}
		dirFile = new File(fileName);
		try {
			// 创建GetObjectRequest对象并且设置BucketName和filePath参数
			GetObjectRequest getObjectRequest = new GetObjectRequest(ossConfig.getBucketName(), filePath);
			// 下载该对象到指定路径
			ossClient.getObject(getObjectRequest, dirFile);
			// The caller owns the returned temp file; nothing here deletes it.
			return dirFile;
		} catch (Throwable e) {
			log.error("从oss上下载文件,bucketName："+ossConfig.getBucketName()+";osskey："+filePath+";下载的文件路径:"+fileName, e);
			// Runtime exceptions are rethrown as they are, while checked exceptions and errors are
			// wrapped, so callers only see unchecked failures.
			if(e instanceof RuntimeException){
				throw (RuntimeException)e;
			}else{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 根据key删除oss服务器上的文件
	 * 
	 * @param filePath
	 */
	public static void deleteFile(String filePath, OssConfig ossConfig) {
		// 获取客户端对象
		OSSClient ossClient = getOssclient(ossConfig);
		try {
			// 删除 Object
			ossClient.deleteObject(ossConfig.getBucketName(), filePath);
		} catch (OSSException oe) {
			log.error("Caught an OSSException, which means your request made it to OSS, but was rejected with an error response for some reason. osskey：" + filePath, oe);
			throw oe;
		} catch (ClientException ce) {
			log.error(
					"Caught an ClientException, which means the client encountered a serious internal problem while trying to communicate with OSS, such as not being able to access the network. osskey：" + filePath, ce);
			throw ce;
		}
	}

	/**
	 * <p>
	 * 获取远程文件的输入流
	 * </p>
	 * 
	 * @param ossConfig
	 *            oss配置
	 * @param key
	 *            文件名
	 * @return BufferedInputStream
	 */
	public static BufferedInputStream getObject(OssConfig ossConfig, String key) {
		OSSClient ossClient = getOssclient(ossConfig);
		OSSObject object = ossClient.getObject(ossConfig.getBucketName(), key);
		// Nothing here closes the returned stream; the caller reads and closes it.
		return new BufferedInputStream(object.getObjectContent());
	}

}
