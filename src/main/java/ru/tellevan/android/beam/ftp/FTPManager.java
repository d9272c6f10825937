/*
 * Uploads a string as a file to an FTP server. storeString connects and logs in, then hands the
 * open client to ftpUpload, which streams the string's UTF-8 bytes through storeFile.
 * disconnectClient then logs out and disconnects, whatever happened before. Failures show up only
 * as a false result, because exceptions are printed, not thrown.
 */
package ru.tellevan.android.beam.ftp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTPClient;

public class FTPManager {
	
	/**
	 * Returns false when the login is refused, when connect throws IOException, or when the upload
	 * fails or the server rejects the store.
	 */
	public static boolean storeString(String domainURL, String login, String password, String dataString, String destinationFileName) {
		FTPClient ftpClient = new FTPClient();
		boolean success = false;
		try {
			ftpClient.connect(domainURL);
			boolean loginSuccess = ftpClient.login(login, password);
			if(loginSuccess) {
				success = FTPManager.ftpUpload(ftpClient, dataString, destinationFileName);
			}
		} catch(IOException exception) {
			exception.printStackTrace();
		} finally {
			// This runs even after a failed connect, where logout throws; disconnectClient
			// swallows that exception, and its return value is ignored here.
			FTPManager.disconnectClient(ftpClient);
		}
		
		return success;
	}
	
	private static boolean disconnectClient(FTPClient ftpClient) {
		try {
			try {
				ftpClient.logout();
			} finally {
				ftpClient.disconnect();
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Expects a client that is already connected and logged in, and returns storeFile's own
	 * success flag.
	 */
	public static boolean ftpUpload(FTPClient ftpClient, String dataString, String destinationFileName) {
		boolean success = false;
        try {        	
        	InputStream in = new ByteArrayInputStream(dataString.getBytes("UTF-8"));
            try {
        		success = ftpClient.storeFile(destinationFileName, in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        return success;
    }
}
