/*
 * Wraps a native chat-room pointer. Sending passes the text to native code, then half a second
 * later reports a locally built sent-message record to the service if the service is ready.
 * Reading history goes through the core, with both the user and the peer wrapped in angle
 * brackets, and yields an empty list when no core exists. The context given at construction
 * travels with the report.
 */
package ru.tellevan.android.beam.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.MTTPhoneService;
import ru.tellevan.android.beam.PhonePreferenceManager;

public class MTTPhoneChatRoomImpl implements MTTPhoneChatRoom {
	
	protected final long nativePtr;
	
	protected MTTPhoneChatRoomImpl(long aNativePtr) {
		nativePtr = aNativePtr;
		// With this constructor the context stays null, so reports from sendMessage pass null to
		// the service.
		context = null;
	}

	protected MTTPhoneChatRoomImpl(long aNativePtr, Context context) {
		nativePtr = aNativePtr;
		this.context = context;
	}
	
	/**
	 * Each room has its own timer, whose single background thread runs every delayed report.
	 */
	private Timer delayTimer = new Timer();
	private TimerTask delayTimerTask;
	private Context context;
	
	public MTTPhoneAddress getPeerAddress() {
		return new MTTPhoneAddressImpl(getPeerAddress(nativePtr));
	}
	
	@Override
	public void sendMessage(final String opponent, final String message) {
		sendMessage(nativePtr, message);
		
		// Report the sent message to the service after a short delay
		delayTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (MTTPhoneService.isReady()) {
					MTTPhoneService.instance().onMTTPhoneMessage(getSentMessage(opponent,  message), context);
				}
			}
		};
		// The report is scheduled 500 ms after the native send returns, and the native call's
		// String result is not used.
		delayTimer.schedule(delayTimerTask, 500);
	}
	
	private MTTPhoneMessage getSentMessage(final String uri, final String text) {
		// The record is built locally with id -1, direction 0, status Sent and the current time,
		// not from anything the native side returned.
		int dir = 0;
		int id = -1;
		MessageStatus status = MessageStatus.Sent;
		long time = System.currentTimeMillis();
		
		return new MTTPhoneMessageItem(uri, id, dir, status, time, text);
	}

	@Override public List<MTTPhoneMessage> getChatMessages(Context context, String sip, int limit, int offset) {
		List<MTTPhoneMessage> result = new ArrayList<MTTPhoneMessage>();
		
		// The user gets a "sip:" scheme added, while sip is only bracketed, so callers must pass
		// it with its scheme already included.
		String currentUserSipUri = "<sip:"+PhonePreferenceManager.getCurrentUserSipUri(context)+">";
		String friendUri = "<"+sip+">";
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			result = mcMaybe.getValue().getListMessageOffset(currentUserSipUri, friendUri, limit, offset);
		}
		return result;
	}

	private native long getPeerAddress(long nativePtr);
	private native String sendMessage(long nativePtr, String message);
	
}
