/*
 * Holds a chat partner's phone URL, an optional SIP URL and a changeable presence status. Having a
 * SIP URL marks the partner as a Beam user, and only such partners can report being online.
 */
package ru.tellevan.android.beam.chat;

import ru.tellevan.android.beam.core.OnlineStatus;

public class ChatOpponentData {
	private final String phoneUrl;
	private final String sipUrl;
	
	private OnlineStatus status;
	
	public ChatOpponentData(final String phoneUrl, final String sipUrl, final OnlineStatus status) {
		this.phoneUrl = phoneUrl;
		this.sipUrl = sipUrl;
		this.status = status;
	}
	
	/**
	 * Phone-only partner: there is no SIP URL, so isBeam and isOnline both return false.
	 */
	public ChatOpponentData(final String phoneUrl) {
		this.phoneUrl = phoneUrl;
		this.sipUrl = null;
		this.status = null;
	}

	public boolean isBeam() {
		return sipUrl != null;
	}
	
	public boolean isOnline() {
		return isBeam() && (status == OnlineStatus.Online);
	}

	public void setStatus(final OnlineStatus status) {
		this.status = status;
	}
	
	public String getPhoneUrl() {
		return phoneUrl;
	}
	
	public String getSipUrl() {
		return sipUrl;			
	}
}
