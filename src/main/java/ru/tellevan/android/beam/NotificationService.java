/*
 * Background service that shows a fixed reminder notification once per week-long cycle. onCreate
 * builds a Timer and a task, then takes the first delay from PhonePreferenceManager given the
 * cycle length. Each run posts the notification and stores the current time in preferences.
 * onDestroy cancels both the task and the timer. onBootReceived starts the service while the
 * preferences report a first launch and stops it otherwise.
 */
package ru.tellevan.android.beam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.ui.BeamActivity;

public class NotificationService extends Service {

	
	/**
	 * The same value serves as the notification id and the PendingIntent request code, so each new
	 * notification replaces the one shown before.
	 */
	private final int ID = 221;
	/**
	 * 1000*60*60*24*7 = 604,800,000 ms, one week. This fits in an int (maximum about 2.147e9), so
	 * the int multiplication does not overflow before it widens to long.
	 */
	public final long CYCLE = 1000*60*60*24*7;
	private NotificationManager mNotificationManager;
	private Notification mNotif;
	private PendingIntent mNotifContentIntent;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		notificationTimer =  new Timer();
		notificationTask = new TimerTask(){

			@Override
			public void run() {
				showNotification(
						getNotificationString(R.string.notification_title),
						getNotificationString(R.string.notification_text),
						R.drawable.beam_notification_ad);
				setLastNotificationTime();		
			}
		};
		// Timer.schedule rejects a negative delay with IllegalArgumentException, so the preference
		// helper's result must not be below zero.
		long delay = PhonePreferenceManager.getTimeLeftToWaitForNotification(this, CYCLE);
		Log.d("CRI", "notification delay is:"+delay);
		// Repeats with a fixed delay of CYCLE after each run, on the Timer's own thread rather
		// than the main thread.
		notificationTimer.schedule(notificationTask, delay, CYCLE);
		
	}
	
	private Timer notificationTimer;
	private TimerTask notificationTask;
	
	private void setLastNotificationTime(){
		PhonePreferenceManager.setLastNotificationTime(this, System.currentTimeMillis());
	}
	
	private String getNotificationString(int id) {
		return getString(id);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer also ends its background thread, so no run can fire after the
		// service is destroyed.
		notificationTask.cancel();
		notificationTimer.cancel();
	}

	private void showNotification(String contentTitle, String contentText , int icon){
        mNotificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);

        // Set the icon, scrolling text and timestamp
        mNotif = new Notification(icon, "", System.currentTimeMillis());
        
        // Notification is dismissed when clicked
        mNotif.flags = Notification.FLAG_AUTO_CANCEL;
        
        //Clicking of the notifier should lead to the activity
        Intent notifIntent = new Intent(this, BeamActivity.class);
        mNotifContentIntent = PendingIntent.getActivity(this, ID, notifIntent, 0);
        
        // Set the info for the views that show in the notification panel.
        mNotif.setLatestEventInfo(this, contentTitle,
                contentText, mNotifContentIntent);

        // Send the notification.
        mNotificationManager.notify(ID, mNotif);
        
	}
	
	
	/**
	 * Both branches use an explicit intent for this class. stopService on a service that is not
	 * running just returns false.
	 */
	public static void onBootReceived(Context context){
		Intent notificationServiceIntent = new Intent(Intent.ACTION_MAIN);
		notificationServiceIntent.setClass(context, NotificationService.class);
		if (PhonePreferenceManager.isFirstLaunch(context)) {
			context.startService(notificationServiceIntent);
			Log.d("CRI","notification service is started because it is first launch");
		}
		else
		{
			context.stopService(notificationServiceIntent);
			Log.d("CRI","notification service is stopped because it is not a first launch");
		}
	}
}
