/*
 * Uploads a log string to a fixed FTP host with fixed credentials, naming the file from
 * ANDROID_PREFIX, the caller's prefix and the current local time to the second.
 */
package ru.tellevan.android.beam.ftp;

import android.util.Log;

import java.util.Calendar;

public class LogSaver {
	private static final String ANDROID_PREFIX = "A";
	private static final String DOMAIN = "logs.example";
	private static final String LOGIN = "FTP_LOGIN_PLACEHOLDER";
	private static final String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
	
	public static boolean storeLog(String dataString, String prefix) {
		Log.d("CRI", "log storing operation started");
		// A-prefix-yyyyMMddHHmmss
		String destinationFileName = new StringBuilder().append(ANDROID_PREFIX).append("-").append(prefix).append("-").append(getCurrentDateString()).toString();
		boolean success = FTPManager.storeString(DOMAIN, LOGIN, PASSWORD, dataString, destinationFileName);
		
		return success;
	}
	
	/**
	 * Joins year, month, day, hour, minute and second, each padded to two digits. Calendar months
	 * start at 0, hence the +1, and a time of 7:05:09 yields the tail 070509.
	 */
	private static String getCurrentDateString() {
		String result = new String();
		Calendar cl = Calendar.getInstance();
		
		int date[] = {cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH), cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE), cl.get(Calendar.SECOND)};
		for(int i = 0; i < date.length; i++) {
			result += addZeroes(Integer.toString(date[i]), 2);
		}
		
		return result;
	}
	
	/**
	 * Left-pads s with zeros up to length, so addZeroes("7", 2) gives "07". Strings already that
	 * long, like a four-digit year, come back unchanged.
	 */
	private static String addZeroes(String s, int length) {
		String result;
		int sLength = s.length();
		if(sLength >= length) {
			result = s;
		} else {
			result = new String();
			for(int i = 0; i < length - sLength; i++) {
				result += "0";
			}
			result += s;
		}
		
		return result;
	}
	
}
