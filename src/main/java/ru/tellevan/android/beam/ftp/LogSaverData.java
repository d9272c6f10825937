/*
 * Immutable pair of the log text and the file-name prefix that LogSaverTask passes to
 * LogSaver.storeLog.
 */
package ru.tellevan.android.beam.ftp;

public class LogSaverData {
	private final String data;
	private final String prefix;
	
	public LogSaverData(String data, String prefix) {
		this.data = data;
		this.prefix = prefix;
	}
	
	public String getData() {
		return data;
	}
	
	public String getPrefix() {
		return prefix;
	}
}
