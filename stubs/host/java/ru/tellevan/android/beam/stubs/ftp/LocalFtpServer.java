// Stand-in for the log FTP server (logs.example): Apache FtpServer on 127.0.0.1, for the start and the tests.
package ru.tellevan.android.beam.stubs.ftp;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the log FTP server that ftp.LogSaver sends logs to (host logs.example, which the
 * hosts file stubs/hosts maps to 127.0.0.1): Apache FtpServer on 127.0.0.1, taking the login
 * LogSaver sends and storing the uploaded files in a home folder. LogSaver connects to the FTP
 * port, 21.
 */
public class LocalFtpServer {
	public static final String LOGIN = "FTP_LOGIN_PLACEHOLDER";
	public static final String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

	private FtpServer server;

	public void start(int port, File home) throws FtpException {
		home.mkdirs();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(LOGIN);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
