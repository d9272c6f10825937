/*
 * Checked exception for core failures, offering the four usual constructors that pass the message
 * and cause straight to Exception.
 */
package ru.tellevan.android.beam.core;

public class MTTPhoneCoreException extends Exception {

	public MTTPhoneCoreException() {super();}
	public MTTPhoneCoreException(String detailMessage) {super(detailMessage);}
	public MTTPhoneCoreException(Throwable throwable) {super(throwable);}
	public MTTPhoneCoreException(String detailMessage, Throwable throwable) {super(detailMessage, throwable);}
	
}
