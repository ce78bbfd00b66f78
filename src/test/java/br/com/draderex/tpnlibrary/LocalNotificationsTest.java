/*
 * Schedules local notifications from Lua and advances the clock to check when they post, what the
 * notification says, and how cancelling clears them. LuaHarness turns on alarm auto-scheduling, so
 * idle moves time forward and fires alarms that fall due. Later alerts merge into one summary
 * notification that counts the alerts and lists their lines in firing order.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** TPNNativeLocalNotifications from Lua: alarms fire as the clock advances and post grouped notifications. */
public class LocalNotificationsTest extends LuaHarness {
	/**
	 * Fetched again on every call, so each assertion sees the current set of posted notifications.
	 */
	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * String.valueOf turns missing text into the string "null" instead of throwing.
	 */
	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void dueAlertsArePostedInTurnGroupedAndCancelled() {
		start("local N = TPNNativeLocalNotifications\n"
				+ "N.cancelNotification()\n"
				+ "N.scheduleNotification(5, {alert='Energy full', iconColor={1, 0.5, 0, 1}, led={timeOn=500, timeOff=700}})\n"
				+ "N.scheduleNotification(10, {alert='Come back'})\n"
				+ "N.scheduleNotification(3, {sound='ding.mp3'})");
		// At 4 s nothing is posted, even though the 3-second entry is due; that entry has only a
		// sound and no alert.
		idle(4);
		assertEquals(0, notifications().size());
		// At 6 s the 5-second alert posts on its own.
		idle(2);
		List<Notification> posted = notifications().getAllNotifications();
		assertEquals(1, posted.size());
		Notification first = posted.get(0);
		assertEquals("Back end", String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("Energy full", text(first));
		// The color components 1, 0.5, 0, 1 scale by 255; 0.5 × 255 = 127.5 is expected as 128,
		// with alpha 255.
		assertEquals(Color.argb(255, 255, 128, 0), first.color);
		// At 11 s the 10-second alert fires and the single notification becomes a summary of both
		// alerts in firing order.
		idle(5);
		Notification group = notifications().getAllNotifications().get(0);
		assertEquals("You have 2 new alerts", text(group));
		assertArrayEquals(new CharSequence[] { "Energy full", "Come back" }, group.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		lua("TPNNativeLocalNotifications.scheduleNotification(60, {alert='Later'})\n"
				+ "TPNNativeLocalNotifications.cancelNotification()");
		// Cancel removes the posted summary at once, and the pending 60-second alarm never posts.
		assertEquals(0, notifications().size());
		idle(61);
		assertEquals(0, notifications().size());
	}

	@Test
	public void alertsScheduledAfterOthersFiredAreStillPosted() {
		start("local N = TPNNativeLocalNotifications\n"
				+ "N.cancelNotification()\n"
				+ "N.scheduleNotification(2, {alert='First'})\n"
				+ "N.scheduleNotification(20, {alert='Last'})");
		// At 3 s 'First' has fired. 'Between' is set for 5 s later, at 8 s, which is still before
		// 'Last' at 20 s.
		idle(3);
		lua("TPNNativeLocalNotifications.scheduleNotification(5, {alert='Between'})");
		idle(6);
		assertArrayEquals(new CharSequence[] { "First", "Between" }, notifications().getAllNotifications().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		// Reaching 21 s fires 'Last'. The next alert is then due at 26 s, and at 27 s the summary
		// counts all four.
		idle(12);
		lua("TPNNativeLocalNotifications.scheduleNotification(5, {alert='After the end'})");
		idle(6);
		assertEquals("You have 4 new alerts", text(notifications().getAllNotifications().get(0)));
		lua("TPNNativeLocalNotifications.cancelNotification()");
	}

	@Test
	public void aTableForTheTimeFallsBackTo180Seconds() {
		// A table where the seconds belong makes the delay fall back to 180 s, so nothing has
		// posted at 179 s and the alert is there at 181 s.
		start("TPNNativeLocalNotifications.cancelNotification()\n"
				+ "TPNNativeLocalNotifications.scheduleNotification({}, {alert='Fallback'})");
		idle(179);
		assertEquals(0, notifications().size());
		idle(2);
		assertEquals("Fallback", text(notifications().getAllNotifications().get(0)));
		lua("TPNNativeLocalNotifications.cancelNotification()");
		// After cancelNotification, the AlarmManager has no alarm left scheduled.
		assertNull(shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
