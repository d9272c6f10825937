package ru.tellevan.android.beam;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.library.R;

/**	
 *	Stores static methods as
 *	engines for generating notifications:
 *	new chat message, incall, missed calls
 */
public class MTTPhoneServiceNotification {
    /**
     * Extras read by the UI activity to tell why it was opened: MESSAGE_RECEIVED with the author's
     * login, or MISSED_CALLS.
     */
    public static final String EVENT_TYPE = "event_type";
    public static final String MESSAGE_AUTHOR = "message_author";
    public static final int MESSAGE_RECEIVED = 99321;
    public static final int MISSED_CALLS = 99322;

	/**
	 * 	Notification - "New chat message arrived!"
	 * 
	 * @param uiClass - the class to start
	 * 				 on pressing the notification
	 * @param context - context to build the notification in
	 * @param login - login of the message author
	 * @param message - text of the message
	 */
	public static Notification newChatMessageNotification(Class<?> uiClass,
			Context context, String login, final String message) {
		// The title uses the resolved display name, while the raw login goes into the extras.
		String title = BeamNumberManager.getBeamDisplayName(context, login);
		CharSequence tickerText = context.getString(R.string.new_message_notification_ticker_text);
		long when = System.currentTimeMillis();
		CharSequence contentTitle = title;		// don't see where it actually is shown
		CharSequence contentText = message;		// see where it is shown
		//create pending intent
		Intent uiIntent = new Intent(context, uiClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_AUTHOR, login);
        bundle.putInt(EVENT_TYPE, MESSAGE_RECEIVED);
        uiIntent.putExtras(bundle);
		// The request code is the notification ID, so chat and missed-call intents do not replace
		// each other. FLAG_CANCEL_CURRENT replaces the earlier chat intent, so tapping delivers
		// the newest author.
		PendingIntent contentIntent = PendingIntent.getActivity(context, MTTPhoneService.NEW_CHAT_MESSAGE_NOTIFICATION_ID, uiIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
		//create notification
		Notification notification = new Notification(R.drawable.beam_notification, tickerText, when); 
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	//include the outside doing event
		// FLAG_INSISTENT repeats the sound until the notification is opened or cancelled;
		// auto-cancel removes it on tap.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;		//auto-cancel after click, insistent
        return notification;
	}
	
	/**
	 * 	Notification fired when there is a call in incoming state I.e. 
	 * 	"Press here to accept" or "During the call" or "Press to return"
	 * 
	 * @param uiClass			Class of GUI
	 * @param context			Context where to get activity service
	 * @param ticker			Ticker to display in title bar
	 * @param title				Title to show in notification
	 * @param text				Text to show in notification
	 * @param drawable			Icon to show
	 * @param incallNotificationId	Request code of the pending intent
	 * @return the notification
	 */
	public static Notification getIncallNotification(Class<?> uiClass,
			Context context, String ticker, 
			String title, String text, int drawable, int incallNotificationId) {
		long when = System.currentTimeMillis();
		CharSequence contentTitle = title;			
		CharSequence contentText = text;		//ticker includes this; don't see where it actually is shown
		//create pending intent
		Intent uiIntent = new Intent(context, uiClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The caller passes INCALL_NOTIFICATION_ID, so each timer tick replaces the pending intent
		// through FLAG_CANCEL_CURRENT.
		PendingIntent contentIntent = PendingIntent.getActivity(context, incallNotificationId, uiIntent, PendingIntent.FLAG_CANCEL_CURRENT); 
		//create notification
		Notification notification = new Notification(drawable, ticker, when); 
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	//include the outside doing event
		// A new notification with these flags is built on every timer tick, not just once per
		// call.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT; //auto-cancel after click, insistent
		return notification;
	}

    /**
     * 	Notification on missed call
     *
     * @param uiClass
     * @param context
     * @param ticker
     * @param title
     * @param text
     * @param drawable
     * @param callsNotificationId
     * @return the notification
     */
    public static Notification getMissedCallsNotification(Class<?> uiClass,
                                                          Context context, String ticker,
                                                          String title, String text, int drawable, int callsNotificationId) {
        long when = System.currentTimeMillis();
        CharSequence contentTitle = title;
        CharSequence contentText = text;		//ticker includes this; don't see where it actually is shown
        //create pending intent
        Intent uiIntent = new Intent(context, uiClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_TYPE, MISSED_CALLS);
        uiIntent.putExtras(bundle);
        // The caller passes MISSED_CALLS_NOTIFICATION_ID, which differs from the chat request
        // code, so the two intents are kept apart.
        PendingIntent contentIntent = PendingIntent.getActivity(context, callsNotificationId, uiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        //create notification
        Notification notification = new Notification(drawable, ticker, when);
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	//include the outside doing event
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT; //auto-cancel after click, insistent
        return notification;
    }
}
