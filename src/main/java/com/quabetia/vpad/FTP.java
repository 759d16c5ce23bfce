/*
 * Each instance owns one FTPClient session. openConnect connects, logs in and switches to passive
 * binary mode. uploading stores files into a remote directory and returns success, elapsed
 * milliseconds and bytes sent, and closeConnect logs out. openConnect must come first, because
 * uploading relies on that session.
 */
package com.quabetia.vpad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * FTP上传. host可带端口("host:port"), 不带时用21端口
 */
public class FTP {
	private String host;
	private String user;
	private String pwd;
	private FTPClient ftpClient = new FTPClient();

	public FTP(String host, String user, String pwd) {
		this.host = host;
		this.user = user;
		this.pwd = pwd;
	}

	public void openConnect() throws IOException {
		int i = host.lastIndexOf(':');
		// Only a colon after the first character counts as a port separator. For example,
		// "host:2121" connects to port 2121. A non-numeric port throws NumberFormatException.
		if (i > 0)
			ftpClient.connect(host.substring(0, i), Integer.parseInt(host.substring(i + 1)));
		else
			ftpClient.connect(host);
		if (!ftpClient.login(user, pwd)) {
			ftpClient.disconnect();
			throw new IOException("FTP login failed");
		}
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
	}

	public void closeConnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.logout();
			ftpClient.disconnect();
		}
	}

	// 上传单个文件, 或目录下的每个文件
	public Result uploading(File file, String remoteDir) throws IOException {
		long start = System.currentTimeMillis();
		File[] files = file.isDirectory() ? file.listFiles() : new File[] { file };
		boolean succeed = true;
		long size = 0;
		// Files are stored under their bare names, so they land in whatever directory the session
		// is in after this call.
		ftpClient.changeWorkingDirectory(remoteDir);
		for (File f : files) {
			if (!f.isFile())
				continue;
			FileInputStream in = new FileInputStream(f);
			// With &=, succeed stays false once any file fails, while the loop still tries the
			// remaining files. size adds every attempted file's length, including failed ones.
			succeed &= ftpClient.storeFile(f.getName(), in);
			in.close();
			size += f.length();
		}
		return new Result(succeed, System.currentTimeMillis() - start, size);
	}
}
