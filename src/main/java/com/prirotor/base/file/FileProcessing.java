/*
 * Uploads and downloads files either to an OSS bucket or to an FTP server, chosen by the static
 * nativeOSS flag. setProp must run first, because it fills the shared static configuration that
 * every static upload, download and path method reads. Each public method resolves a module
 * directory through getSysFileServicePath, then hands the file or stream to OssUtil or FtpUtil
 * with the matching config.
 */
package com.prirotor.base.file;

import com.prirotor.base.file.ftp.FtpConfig;
import com.prirotor.base.file.ftp.FtpUtil;
import com.prirotor.base.file.oss.OssConfig;
import com.prirotor.base.file.oss.OssUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件处理类，封装ftp类
 */
public class FileProcessing
{
   private static final Log log = LogFactory.getLog(FileProcessing.class);
   private static Properties prop;
   public static String fileHost; //ip
   public static String fileUser; //用户名
   public static String filePwd; //密码
   public static Integer filePort; //端口
   public static Integer timeOut; //连接超时时间
   public static String fileUploadPath; //根文件路径
   private static FtpConfig ftpConfig; //ftp配置信息
   private static String endpoint;
   private static String accessKeyId;
   private static String accessKeySecret;
   private static String bucketName;
   private static String accessUrl;
   private static OssConfig ossConfig;
   private static boolean nativeOSS = false;

   /**
    * An instance setter that writes static state. Every key read with trim() must be present, OSS
    * keys included even when OSS is off, or a NullPointerException follows; a non-numeric
    * FILE_PORT or TIME_OUT throws NumberFormatException.
    */
   public void setProp(Properties prop)
   {
      FileProcessing.prop = prop;
      fileHost = FileProcessing.prop.getProperty("FILE_HOST").trim();
      fileUser = FileProcessing.prop.getProperty("FILE_USER").trim();
      filePwd = FileProcessing.prop.getProperty("FILE_PWD").trim();
      filePort = Integer.parseInt(FileProcessing.prop.getProperty("FILE_PORT").trim());
      timeOut = Integer.parseInt(FileProcessing.prop.getProperty("TIME_OUT").trim());
      fileUploadPath = FileProcessing.prop.getProperty("FILE_UPLOAD_PATH").trim();
      ftpConfig = new FtpConfig(fileHost, fileUser, filePwd, filePort, timeOut);
      endpoint = FileProcessing.prop.getProperty("OSS_ENDPOINT").trim();
      accessKeyId = FileProcessing.prop.getProperty("OSS_ACCESSKEY").trim();
      accessKeySecret = FileProcessing.prop.getProperty("OSS_ACCESSKEY_SECRET").trim();
      // parseBoolean yields false for a missing or non-"true" value, so FTP is the default;
      // ossConfig is built only when this flag is true.
      nativeOSS = Boolean.parseBoolean(FileProcessing.prop.getProperty("OSS_NATIVE"));
      bucketName = FileProcessing.prop.getProperty("OSS_BUCKETNAME").trim();
      accessUrl = FileProcessing.prop.getProperty("OSS_ACCESS_URL").trim();
      if (nativeOSS)
         ossConfig = new OssConfig(endpoint, accessKeyId, accessKeySecret, bucketName, accessUrl);
   }

   /**
    * 文件上传接口
    * @param file 上传的文件
    * @param sysCenter 系统模块(THREE_ACCOUNT_CENTER 三方账户模块，RESOURCES_CENTER 资源模块)
    * @param isNeedNewName 标识是否需要文件重命名 true:重命名 反之不需要重命名
    * @return
    * @throws Exception
    */
   public static String upLoadFile(File file, String sysCenter, boolean isNeedNewName) throws Exception
   {
      String fileName = file.getName();
      // Keeps only the text from the last dot onward, so "a.tar.gz" becomes a random UUID plus
      // ".gz", and "README" with no dot becomes just the UUID.
      if (isNeedNewName)
         fileName = UUID.randomUUID() + fileName.substring(fileName.contains(".") ? fileName.lastIndexOf(".")
               : fileName.length(), fileName.length());
      // try-with-resources closes the stream this method opens, even when the upload throws.
      try (InputStream inputStream = new FileInputStream(file))
      {
         if (nativeOSS)
            OssUtil.uploadFileByInputStream(fileName, ossConfig, inputStream, getSysFileServicePath(sysCenter));
         else
            FtpUtil.uploadFileByInputStream(fileName, ftpConfig, inputStream, getSysFileServicePath(sysCenter));
      }

      return fileName;
   }

   /**
    * Same renaming rule as upLoadFile; the incoming stream is not closed here, so it stays with
    * the caller.
    */
   public static String uploadFileByInputStream(String fileName, InputStream inputStream, String sysCenter,
         boolean isNeedNewName)
   {
      if (isNeedNewName)
         fileName = UUID.randomUUID()
         + fileName.substring(fileName.contains(".") ? fileName.lastIndexOf(".") : fileName.length(), fileName.length());
      try
      {
         if (nativeOSS)
         {
            OssUtil.uploadFileByInputStream(fileName, ossConfig, inputStream, getSysFileServicePath(sysCenter));
            // Only the OSS branch widens the result to accessUrl, a separator, the module path and
            // the name; the FTP branch returns the bare file name.
            fileName = accessUrl + File.separator + getSysFileServicePath(sysCenter) + fileName;
         }
         else
            FtpUtil.uploadFileByInputStream(fileName, ftpConfig, inputStream, getSysFileServicePath(sysCenter));

      }
      catch (Exception e)
      {
         log.error("上传文件到服务器出错！", e);
         throw e;
      }
      return fileName;
   }

   /**
    * 文件下载接口
    * @param fileName 下载文件名 
    * @param sysCenter 系统模块(THREE_ACCOUNT_CENTER 三方账户模块，RESOURCES_CENTER 资源模块)
    * @return
    */
   public static File downloadFile(String fileName, String sysCenter)
   {
      File file = null;
      // The module path and the name are joined with no separator, so the name must already fit
      // how that path was built.
      if (nativeOSS)
         file = OssUtil.downloadFile(getSysFileServicePath(sysCenter) + fileName, ossConfig);
      else
         file = FtpUtil.downloadFile(getSysFileServicePath(sysCenter) + fileName, ftpConfig);

      return file;
   }

   /**
    * 获取文件服务上 文件存放路径
    * @param sysCenter 系统模块(THREE_ACCOUNT_CENTER 三方账户模块，RESOURCES_CENTER 资源模块)
    * @return 文件服务器上文件路径
    */
   private static String getSysFileServicePath(String sysCenter)
   {
      String filePath = null;
      // In FTP mode the path is FILE_UPLOAD_PATH, a separator and "threeAccount". In OSS mode it
      // is OSS_FILE_PATH followed directly by "threeAccount".
      if ("THREE_ACCOUNT_CENTER".equals(sysCenter))
      {
         if (!nativeOSS)
            filePath = fileUploadPath + File.separator + "threeAccount";
         else
            filePath = prop.getProperty("OSS_FILE_PATH").trim() + "threeAccount";
      }
      else if ("RESOURCES_CENTER".equals(sysCenter))
      {
         if (!nativeOSS)
            filePath = fileUploadPath + File.separator + "resources";
         else
            filePath = prop.getProperty("OSS_FILE_PATH").trim() + File.separator + "resources";
      }
      else
      {
         // Any other module value, null included, falls back to FILE_UPLOAD_PATH in both FTP and
         // OSS modes.
         filePath = prop.getProperty("FILE_UPLOAD_PATH").trim();
      }
      return filePath;
   }
}
