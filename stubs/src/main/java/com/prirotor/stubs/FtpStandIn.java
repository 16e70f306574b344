/*
 * Stand-in for the FTP server that FileProcessing talks to: Apache FtpServer with one user whose
 * home folder is given, so the user can write there.
 * Usage: FtpStandIn <port> <home folder> <user> <password>
 */
package com.prirotor.stubs;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.PropertiesUserManager;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn {

	public static void main(String[] args) throws Exception {
		File home = new File(args[1]);
		home.mkdirs();
		File userFile = new File(home.getParentFile(), "ftp-users.properties");
		userFile.createNewFile();
		PropertiesUserManager users = new PropertiesUserManager(new ClearTextPasswordEncryptor(), userFile, "admin");
		BaseUser user = new BaseUser();
		user.setName(args[2]);
		user.setPassword(args[3]);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);

		ListenerFactory listener = new ListenerFactory();
		listener.setPort(Integer.parseInt(args[0]));
		FtpServerFactory server = new FtpServerFactory();
		server.addListener("default", listener.createListener());
		server.setUserManager(users);
		server.createServer().start();
	}
}
