/*
 * Schedules local notifications from Lua and shows them as one grouped inbox notification as
 * alarms fire. Each entry is kept in static state: a map from its elapsed-realtime trigger time to
 * its settings, plus a sorted list of those times. scheduleNextNotification builds the
 * notification for the entry at currentNotification, advances both counters and sets an alarm.
 * When that alarm fires, onReceive posts the notification and calls scheduleNextNotification
 * again, so the alarms form a chain. cancelNotification clears posted notifications, cancels every
 * tracked pending intent and resets all shared state.
 */
package br.com.draderex.tpnlibrary;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TPNNativeLocalNotifications extends BroadcastReceiver implements TPNLuaModule{

	/**
	 * Counts notifications issued in the current chain. It is the request code of each broadcast
	 * PendingIntent and the number in the grouped text. It is set to the inserted index on a
	 * reschedule and to 0 on cancel.
	 */
	public static int mIncrementalNotificationId = 0;
	/**
	 * Intent extra keys under which createPendingIntent stores the notification id and the built
	 * Notification for onReceive to read.
	 */
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION = "notification";
	/**
	 * Index into notificationTimes of the next entry to schedule; it also equals the number of
	 * entries already issued, which decides between single and grouped text.
	 */
	private static int currentNotification = 0;
	/**
	 * Settings keyed by trigger time in elapsed-realtime milliseconds;
	 * scheduleNotificationFunction shifts times so that keys never collide.
	 */
	private static HashMap<Double, CustomNotification> notificationMessages = new HashMap<Double, CustomNotification>();
	/**
	 * Every trigger time, kept sorted ascending so that list order is firing order.
	 */
	private static List<Double> notificationTimes = new ArrayList<Double>();
	/**
	 * Each broadcast PendingIntent created, kept so it can be cancelled on a reschedule or on
	 * cancel.
	 */
	private static List<PendingIntent> pendingIntentsList = new ArrayList<PendingIntent>();



	/**
	 * Holds one entry's settings: message, sound URI, RGBA color as four 0–255 ints, large-icon
	 * flag, and LED on/off milliseconds.
	 */
	private class CustomNotification{
		// Constructor to create the notification object. This object will be used as descriptor of
		// ALL the notifications (even from summary)
		private String message;
		private Uri sound;
		private List<Integer> color; 
		private Boolean useLargeIcon;
		private List<Integer> notificationLed ;

		public CustomNotification( String message, Uri sound, List<Integer> color, Boolean useLargeIcon, List<Integer> notificationLed){
			this.message = message;
			this.sound = sound;	
			this.color = color;
			this.useLargeIcon = useLargeIcon;
			this.notificationLed = notificationLed;

		}
		public String getMessage() {
			return message;
		}
		public Uri getSound() {
			return sound;
		}
		public List<Integer> getColor() {
			return color;
		}
		public Boolean getUseLargeIcon() {
			return useLargeIcon;
		}
		public List<Integer> getNotificationLed() {
			return notificationLed;
		}
	}

	/**
	 * Lua arguments are a delay in seconds and an options table with a required alert and optional
	 * sound, iconColor, useLargeIcon and led; no values are returned.
	 */
	private class scheduleNotificationFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			double secondsFromNow;
			String message;
			double when;
			Uri sound;
			List<Integer> color;
			boolean useLargeIcon;
			List<Integer> notificationLed;
			// A table in slot 1 falls back to a fixed delay of 180 seconds.
			if(L.isTable(1))
				secondsFromNow = 180;
			else
			{
				try{
					// A non-number argument is logged, and the call returns without scheduling.
					secondsFromNow = L.checkNumber(1);
				}
				catch(Exception e){
					Log.i("draderexException", "Exception get notification TIME from lua : " + e);
					return 0;
				}	
			}
			// The trigger is an absolute elapsed-realtime value in milliseconds, matching the
			// ELAPSED_REALTIME alarm type; e.g. 60 seconds at uptime 5,000 ms gives 65,000.
			when = SystemClock.elapsedRealtime() + 1000.0*secondsFromNow;
			// This sits outside any try block, so a non-table options argument raises a Lua error.
			L.checkType(2, LuaType.TABLE);
			try{
				// The alert text is required; a missing or non-string alert is logged and nothing
				// is scheduled.
				L.getField(2, "alert");				
				message = L.checkString(-1);
				L.pop(1);
			}catch(Exception e){
				Log.i("draderexException", "Exception get notification MESSAGE from lua : " + e);
				return 0;
			}

			L.getField(2, "sound");

			sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); //default sound

			if (!L.isNil(-1))
			{		
				try{
					L.checkString(-1);
					String notificationSound = L.checkString(-1);
					// Only the part before the first dot is kept, so "ding.mp3" is looked up as
					// raw resource "ding", and the URI points at that resource id.
					String[] splitString = notificationSound.split("\\.");
					notificationSound = splitString[0];
					int soundId = CoronaEnvironment.getApplicationContext().getResources().getIdentifier(notificationSound, "raw", CoronaEnvironment.getApplicationContext().getPackageName());

					String uriS = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + CoronaEnvironment.getApplicationContext().getPackageName() + "/" + soundId;
					sound = Uri.parse(uriS);			
				}catch(Exception e){
					Log.i("draderexException", "Exception get notification SOUND from lua : " + e);
					sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); //default sound
				}
			}
			L.pop(1);


			L.getField(2, "iconColor");
			// Default color. A given table holds four components from 0 to 1, which are scaled to
			// 0–255 by rounding up, e.g. 0.5 becomes ceil(127.5) = 128.
			color = new ArrayList<Integer>(Arrays.asList(26,179, 255, 255));
			if (!L.isNil(-1))
			{	
				try{
					// Entries 1 to 4 are read with rawGet; a missing or non-number entry makes
					// checkNumber throw, and the whole default is restored.
					color.clear();
					for(int i = 1; i < 5; i++)
					{
						L.rawGet(-1, i);
						color.add((int) Math.ceil(L.checkNumber(-1)*255));
						L.pop(1);
					}

				}catch(Exception e){
					Log.i("draderexException", "Exception get notification ICON COLOR from lua : " + e);
					color = new ArrayList<Integer>(Arrays.asList(26,179, 255, 255));
				}
			}
			L.pop(1);

			L.getField(2, "useLargeIcon");
			// toBoolean treats an absent field (nil) as false.
			useLargeIcon = L.toBoolean(-1);
			L.pop(1);


			L.getField(2, "led");
			// LED on and off times in milliseconds, one second each by default. When led is given,
			// both timeOn and timeOff must be numbers, or the default comes back.
			notificationLed = new ArrayList<Integer>(Arrays.asList(1000, 1000));
			if (!L.isNil(-1))
			{	
				try{

					notificationLed.clear();
					L.getField(-1, "timeOn");
					notificationLed.add((int) L.checkNumber(-1));					
					L.pop(1);
					L.getField(-1, "timeOff");
					notificationLed.add((int) L.checkNumber(-1));
					L.pop(1);

				}catch(Exception e){
					Log.i("draderexException", "Exception get notification LED configurations from lua : " + e);
					notificationLed = new ArrayList<Integer>(Arrays.asList(1000, 1000));
				}
			}

			L.pop(1);

			CustomNotification customNotification = new CustomNotification(message, sound, color, useLargeIcon, notificationLed);

			// Shift the time until it is unique, since it is used as the key
			while (notificationMessages.keySet().contains(when))
				when++;
			// E.g. two entries both requested for 65,000 ms are stored under 65,000 and 65,001.
			notificationMessages.put(when, customNotification);
			notificationTimes.add(when);     
			// Re-sorting after each insert keeps list index equal to firing order, which indexOf
			// below and the chain depend on.
			Collections.sort(notificationTimes);

			// Only a notification that comes before every one still to fire forces a reschedule:
			// the pending alarm is cancelled and the chain restarts from it; otherwise the running
			// chain reaches it later.
			int index = notificationTimes.indexOf(when);
			// Index 0 short-circuits before get(index - 1). A predecessor that is already due also
			// restarts the chain: with times [10,000, 70,000], now at 20,000 and a new 40,000, the
			// new index is 1 and 10,000 is past, so the pending alarm is cancelled and the chain
			// resumes at index 1.
			if(index == 0 || notificationTimes.get(index - 1) <= SystemClock.elapsedRealtime())
			{
				AlarmManager am = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				for(PendingIntent pi : pendingIntentsList)
				{
					am.cancel(pi);
					pi.cancel();
				}

				pendingIntentsList.clear();
				// Both counters jump to the new entry's index, so earlier entries count as already
				// issued; scheduleNextNotification then increments both.
				mIncrementalNotificationId = index;
				currentNotification = index;
				scheduleNextNotification();
			}
			return 0;
		}
		@Override
		public String getName() { return "scheduleNotification"; }
	}


	/* ===============
	// Receives notifications
	*/        
	@Override
	public void onReceive(Context context, Intent intent) {
		// Posts the carried Notification under its id extra, which createPendingIntent always sets
		// to 1, so each post replaces the previous one. Then it arms the alarm for the next stored
		// entry.
		NotificationManager 
		notificationManager = (NotificationManager) 
		context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		notificationManager.notify(id, notification);
		scheduleNextNotification();
	} 

	/* ===============
	// Builds a grouped notification
	 */
	Notification createNotification(CustomNotification customNotification, double timeToNotify){

		final int apptitle = CoronaEnvironment.getApplicationContext().getApplicationInfo().labelRes;
		final String package_name = CoronaEnvironment.getApplicationContext().getPackageName();
		final int notificationIcon = CoronaEnvironment.getApplicationContext().getResources().getIdentifier("notificationicon", "drawable", package_name);
		int smallIcon = CoronaEnvironment.getApplicationContext().getResources().getIdentifier("corona_statusbar_icon_default", "drawable", package_name);
		Intent notificationIntent = new Intent(CoronaEnvironment.getApplicationContext(), CoronaActivity.class);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				CoronaEnvironment.getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String message;

		//Set the notification message for in-app and for inbox style, depending on the group qnt of notifications
		if (currentNotification == 1)
			message = customNotification.getMessage();
		else
			message = String.format("You have " +  mIncrementalNotificationId + " new alerts");
		List<Integer> color = customNotification.getColor();

		Notification.Builder notificationBuilder;
		Notification.InboxStyle notificationStyle;

		// Convert the table color to an android color:
		// the list holds R, G, B, A while argb takes A, R, G, B

		notificationBuilder = new Notification.Builder(
				CoronaEnvironment.getApplicationContext())
				.setGroupSummary(currentNotification>1)
				.setContentTitle(CoronaEnvironment.getApplicationContext().getString(apptitle))
				.setContentText(message)
				.setSmallIcon(notificationIcon)
				.setColor( Color.argb(color.get(3), color.get(0), color.get(1), color.get(2)))
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setSound(customNotification.getSound())
				.setLights(Color.WHITE,  customNotification.getNotificationLed().get(0), customNotification.getNotificationLed().get(1))							
				// Set group automatically
				.setGroup("draderexNotification");
		// The inbox style gets one line for each stored entry up to and including this one, found
		// by indexOf on the sorted times, so the third entry shows three lines.
		notificationStyle = new Notification.InboxStyle();

		notificationStyle.setBigContentTitle(CoronaEnvironment.getApplicationContext().getString(apptitle));
		// When the large icon is enabled, it is the Corona status-bar drawable decoded as a
		// bitmap.
		if(customNotification.getUseLargeIcon())
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(CoronaEnvironment.getApplicationContext().getResources(), smallIcon));

		// Set Summary
		if (currentNotification > 1) 
			notificationStyle.setSummaryText(currentNotification + " new alerts ");

		// Add a line for every notification up to this one
		for (int i = 0; i <= notificationTimes.indexOf(timeToNotify); i++)
			notificationStyle.addLine(notificationMessages.get(notificationTimes.get(i)).getMessage());

		notificationBuilder.setStyle(notificationStyle);

		return notificationBuilder.build();
	}

	/* ===============
	// Pending Intent
	 */
	public PendingIntent createPendingIntent(Notification notification)
	{

		// The intent targets this receiver class with the built Notification as an extra. The
		// request code is the already-incremented mIncrementalNotificationId, so each chain step
		// gets its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of a matching
		// one.
		Intent notificationIntent = new Intent(CoronaEnvironment.getApplicationContext(), TPNNativeLocalNotifications.class);
		notificationIntent.putExtra(NOTIFICATION_ID,1);
		notificationIntent.putExtra(NOTIFICATION, notification);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(CoronaEnvironment.getApplicationContext(), mIncrementalNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Tracked here so a reschedule or cancelNotification can cancel it.
		pendingIntentsList.add(pendingIntent);
		return pendingIntent;    
	}

	/*	=============
	// Alarm Manager
	 */
	public void scheduleNotification(PendingIntent pendingIntent, double time){
		// time is already an absolute elapsed-realtime millisecond value, so it is only truncated
		// to long; ELAPSED_REALTIME alarms do not wake the device.
		long futureInMillis = (long) (time);
		AlarmManager alarmManager = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, pendingIntent);

	}

	private void scheduleNextNotification(){
		// Does nothing once every stored entry has been issued, which ends the chain until a new
		// entry is scheduled.
		if(currentNotification<notificationTimes.size())
		{
			double timeToNotify = notificationTimes.get(currentNotification);
			CustomNotification customNotification = notificationMessages.get(timeToNotify);
			// Both counters advance before building, so createNotification and createPendingIntent
			// see the new values.
			currentNotification++;
			mIncrementalNotificationId++;
			Notification notification = createNotification(customNotification, timeToNotify);
			PendingIntent pendingIntent = createPendingIntent(notification);
			scheduleNotification(pendingIntent, timeToNotify);
		}
	}

	/* ===============
	// Cancel notifications and itents
	 */
	public void cancelNotification() {
		// Removes all of this app's posted notifications, then cancels each tracked alarm and
		// intent. Emptying the stored entries means the next schedule starts again at index 0.
		NotificationManager nm = (NotificationManager)CoronaEnvironment.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		AlarmManager am = (AlarmManager) CoronaEnvironment.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		for(PendingIntent pi : pendingIntentsList)
		{
			am.cancel(pi);
			pi.cancel();
		}

		pendingIntentsList.clear();
		notificationMessages.clear();
		notificationTimes.clear();
		mIncrementalNotificationId = 0;
		currentNotification = 0;
	}

	private class cancelNotificationFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			cancelNotification();
			return 0;
		}
		@Override
		public String getName() { return "cancelNotification"; }
	}



	@Override
	public void registerModule(String moduleName, LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new scheduleNotificationFunction(),
				new cancelNotificationFunction(),

		};
		L.register(moduleName, luaFunctions);
		L.pop(1);
	}

	@Override
	public String getModuleName() {
		return "TPNNativeLocalNotifications";
	}


}
