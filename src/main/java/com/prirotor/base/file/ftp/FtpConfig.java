/*
 * Holds the fixed connection settings that FtpUtil.connect reads: host, port, login and connect
 * timeout.
 */
package com.prirotor.base.file.ftp;

/**
 * ftp配置信息
 */
public class FtpConfig
{
   private String host; //ip
   private String user; //用户名
   private String pwd; //密码
   /**
    * FtpUtil.connect unboxes port and timeOut, so neither may be null.
    */
   private Integer port; //端口
   private Integer timeOut; //连接超时时间(毫秒)

   public FtpConfig(String host, String user, String pwd, Integer port, Integer timeOut)
   {
      this.host = host;
      this.user = user;
      this.pwd = pwd;
      this.port = port;
      this.timeOut = timeOut;
   }

   public String getHost()
   {
      return host;
   }

   public String getUser()
   {
      return user;
   }

   public String getPwd()
   {
      return pwd;
   }

   public Integer getPort()
   {
      return port;
   }

   public Integer getTimeOut()
   {
      return timeOut;
   }
}
