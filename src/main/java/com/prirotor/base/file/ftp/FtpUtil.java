/*
 * Uploads streams to an FTP server and downloads files from it, opening a new connection for each
 * call. Both public methods connect through connect, which logs in and switches to passive binary
 * mode, and both disconnect in finally. IO failures, including a refused store or retrieve, come
 * out as RuntimeExceptions naming the remote path.
 */
package com.prirotor.base.file.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * ftp文件上传下载，远程文件名与oss的key一致：uploadPath + fileName
 */
public class FtpUtil
{
   /**
    * 上传输入流，缺少的远程目录会被创建，输入流上传后关闭
    */
   public static void uploadFileByInputStream(String fileName, FtpConfig ftpConfig, InputStream inputStream,
         String uploadPath)
   {
      String remotePath = uploadPath + fileName;
      FTPClient ftp = null;
      try (InputStream in = inputStream)
      {
         ftp = connect(ftpConfig);
         // Creates each parent directory of the remote path in turn: a/b/c.txt makes a/ and then
         // a/b/, and a path with no slash creates nothing.
         int index = remotePath.lastIndexOf('/');
         StringBuilder dir = new StringBuilder();
         for (String part : remotePath.substring(0, Math.max(index, 0)).split("/"))
         {
            dir.append(part).append('/');
            // The result of makeDirectory is not checked, so an existing directory does not stop
            // the upload.
            if (!part.isEmpty())
               ftp.makeDirectory(dir.toString());
         }
         // storeFile returns false instead of throwing when the server refuses, so the reply text
         // is turned into an exception.
         if (!ftp.storeFile(remotePath, in))
            throw new IOException(ftp.getReplyString());
      }
      catch (IOException e)
      {
         throw new RuntimeException("上传文件到ftp服务器出错：" + remotePath, e);
      }
      finally
      {
         disconnect(ftp);
      }
   }

   /**
    * 下载文件到本地临时目录，本地文件名为UUID加远程文件的扩展名
    */
   public static File downloadFile(String filePath, FtpConfig ftpConfig)
   {
      String dir = System.getProperty("java.io.tmpdir");
      // The local name keeps the remote extension: x/report.pdf gives a random UUID plus .pdf, and
      // a path with no dot gets no extension.
      File file = new File(dir + File.separator + UUID.randomUUID()
            + filePath.substring(filePath.contains(".") ? filePath.lastIndexOf(".") : filePath.length(), filePath.length()));
      FTPClient ftp = null;
      try
      {
         ftp = connect(ftpConfig);
         boolean done;
         try (OutputStream out = new FileOutputStream(file))
         {
            done = ftp.retrieveFile(filePath, out);
         }
         if (!done)
         {
            // Removes the empty or partial local file before the failed retrieve is reported.
            file.delete();
            throw new IOException(ftp.getReplyString());
         }
         return file;
      }
      catch (IOException e)
      {
         throw new RuntimeException("从ftp服务器下载文件出错：" + filePath, e);
      }
      finally
      {
         disconnect(ftp);
      }
   }

   private static FTPClient connect(FtpConfig ftpConfig) throws IOException
   {
      FTPClient ftp = new FTPClient();
      ftp.setConnectTimeout(ftpConfig.getTimeOut());
      ftp.connect(ftpConfig.getHost(), ftpConfig.getPort());
      // A non-positive greeting or a failed login closes the socket here, because a caller gets a
      // client back only on success and so would have nothing to disconnect.
      if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(ftpConfig.getUser(), ftpConfig.getPwd()))
      {
         String reply = ftp.getReplyString();
         disconnect(ftp);
         throw new IOException("连接ftp服务器失败：" + reply);
      }
      ftp.enterLocalPassiveMode();
      ftp.setFileType(FTP.BINARY_FILE_TYPE);
      return ftp;
   }

   private static void disconnect(FTPClient ftp)
   {
      if (ftp != null && ftp.isConnected())
      {
         try
         {
            ftp.disconnect();
         }
         catch (IOException e)
         {
            // 断开连接失败不影响结果
         }
      }
   }
}
