/*
 * Declares a logging callback with numeric severity levels, ranging from Fatal at 16 up to Debug
 * at 31.
 */
package ru.tellevan.android.beam.core;

public interface MTTPhoneLogHandler {

	public final static int Fatal = 16;
	public final static int Error = 24;
	public final static int Warn  = 28;
	public final static int Info  = 30;
	public final static int Debug = 31;
	
	public void log(String domain, int level, String file, String msg, Throwable t);
	
}
