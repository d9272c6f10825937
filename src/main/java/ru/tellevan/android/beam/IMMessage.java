/*
 * Holds one instant message with sender, text, preformatted time, id and a mutable status, and
 * formats dates for display.
 */
package ru.tellevan.android.beam;

import java.util.Calendar;

import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.core.MessageStatus;

public class IMMessage {
	final String sender;
	final String text;
	final String time;
	final int id;
	private MessageStatus status;
	
	static final int DEFAULT_ID = -1;
	IMMessage(String sender, String text, String time, int id, MessageStatus status)
	{
		this.sender = sender;
		this.text = text;
		this.time = time;
		this.id = id;
		this.status = status;
	}
	
	/**
	 * Sets the local status first, then pushes it to the phone core under this message's id;
	 * without a core only the local copy changes.
	 */
	public void setMessageStatus(MessageStatus value)
	{
		status = value;	
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			mcMaybe.getValue().setMessageStatus(id, value);
		}
	}
	
	public MessageStatus getStatus()
	{
		return status;
	}
	
	public String getSender()
	{
		return sender;
	}
	
	public String getText()
	{
		return text;
	}
	
	public String getTime()
	{
		return time;
	}
	
	public static String getDateReadable(Calendar date, String[] months)
	{
		Calendar current = Calendar.getInstance();
		String dateString;
		int dYear = date.get(Calendar.YEAR);
		int dMonth = date.get(Calendar.MONTH);
		int dDay = date.get(Calendar.DATE);
		int cYear = current.get(Calendar.YEAR);
		int cMonth = current.get(Calendar.MONTH);
		int cDay = current.get(Calendar.DATE);
		
		// On the current day this shows a zero-padded 24-hour time, so 9:07 gives "09:07". Another
		// day this year gives the day and month, as "5 " plus months[2] for 5 March, and other
		// years add the year. months is indexed by the 0-based Calendar.MONTH, so it needs 12
		// entries starting with January.
		if (cYear == dYear && cMonth == dMonth && cDay == dDay)
		{
			int minutes = date.get(Calendar.MINUTE);
			int hours = date.get(Calendar.HOUR_OF_DAY);
			String mString = minutes < 10 ? "0" + Integer.toString(minutes) : Integer.toString(minutes); 
			String hString = hours < 10 ? "0" + Integer.toString(hours) : Integer.toString(hours);
		    dateString = hString + ":" + mString;
		}
		else if ( cYear == dYear )
		{
			dateString = dDay + " " + months[dMonth];
		}
		else
		{
			dateString = dDay + " " + months[dMonth] + " " + dYear;
		}
		return dateString;
	}
}
