/*
 * Runs a daily background check. initialize schedules an alarm that starts the service around
 * 16:00 each day. onStartCommand then starts a cleanup analysis unless a cleanup notification was
 * already shown today, and separately checks voucher premium expiry. The analysis reports back
 * through a broadcast caught by TaskEventReceiver, which posts the cleanup notification if enough
 * space can be freed and then stops the service. The static isRunning flag and the
 * CLEANUP_LAST_NOTIFIED preference tie the alarm, the analysis and the receiver together.
 */
package de.syrolio.washandgo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.premium.PremiumHelper;
import de.syrolio.washandgo.utils.AppPreferences;
import de.syrolio.washandgo.utils.BroadcastHelper;
import de.syrolio.washandgo.utils.FileUtils;
import de.syrolio.washandgo.utils.NotificationBuilder;
import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.utils.AppPermission;

import java.util.Calendar;
import java.util.Date;

public class NotificationService extends Service {

	TaskEventReceiver taskStartReceiver;

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Static, so that an alarm firing again while the service is alive does not start a second
	 * analysis; it is reset in onDestroy.
	 */
	static boolean isRunning;

	public static void initialize(Context context) {
		LogIt.d("WGO", "initialize");

		// Targets today at 16:00:00; if that time has already passed, AlarmManager delivers the
		// first trigger right away and then repeats roughly daily.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 16);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so repeated calls re-arm a
		// single alarm rather than adding another.
		PendingIntent pend = PendingIntent.getService(context, 0, new Intent(context, NotificationService.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pend);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		taskStartReceiver = new TaskEventReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered for the whole lifetime of the service so that the analysis result reaches it;
		// it is unregistered in onDestroy.
		filter.addAction(BroadcastHelper.ALL_TASKS_FINISHED);
		registerReceiver(taskStartReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long millis = SharedPreferencesHelper.readLong(getApplicationContext(),
				AppPreferences.CLEANUP_LAST_NOTIFIED);
		LogIt.d(this, "onStartCommand " + new Date(millis));
		// CLEANUP_LAST_NOTIFIED is written only when a cleanup notification is shown, so a day
		// with too little to clean is analysed again on the next start.
		if (!DateUtils.isToday(millis)) {
			if (!isRunning && AppPermission.has(getApplicationContext(),
					AppPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
				isRunning = true;
				Analyzer.getInstance().start();
				LogIt.d(this, "do analysis");

			} else if (!isRunning) {
				// A running analysis keeps the service, so that its result is handled.
				stopSelf();
			}
		} else {

			LogIt.d(this, "dont show notification, since it was shown today");
			stopSelf();
		}

		// Runs even after the stopSelf calls above, because stopSelf does not end onStartCommand.
		if (PremiumHelper.isPremiumByVoucher(getApplicationContext())) {
			Integer daysTillPremiumExpiration = PremiumHelper.getDaysTillPremiumExpiration(getApplicationContext());
			if (daysTillPremiumExpiration != null) {
				// Negative days mean the voucher has expired; 0 to 4 days, for example 3, triggers
				// at most one reminder per day, tracked through onJustReminded.
				if (daysTillPremiumExpiration < 0) {
					PremiumHelper.onPremiumByVoucherExpired(getApplicationContext());
				} else {
					if (daysTillPremiumExpiration < 5) {
						long lastNotifiedDate = PremiumHelper.getLastPremiumReminderDate(getApplicationContext());
						if (!DateUtils.isToday(lastNotifiedDate)) {
							NotificationBuilder.buildPremiumReminderNotification(getApplicationContext());
							PremiumHelper.onJustReminded(getApplicationContext());
						}
					}
				}
			}
		}

		return START_STICKY;
	}


	@Override
	public void onDestroy() {
		if (taskStartReceiver != null) {
			unregisterReceiver(taskStartReceiver);
		}
		isRunning = false;
		super.onDestroy();
	}

	public class TaskEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case BroadcastHelper.ALL_TASKS_FINISHED:
					long minNotificationSize = SharedPreferencesHelper.readLong(getApplicationContext(),
							AppPreferences.CLEANUP_NOTIFY_MIN_SIZE);
					long totalCleanableSize = Analyzer.getInstance().getTotalCleanableSize(getApplicationContext());
					LogIt.d(this, "analysis finished " + FileUtils.sizeToString(totalCleanableSize) + " " + FileUtils.sizeToString(minNotificationSize));

					// The comparison is strictly greater, so with a minimum of 100 MB, exactly 100
					// MB of cleanable data shows nothing.
					if (totalCleanableSize > minNotificationSize) {
						NotificationBuilder.buildCleanupNotification(getApplicationContext(), totalCleanableSize);
						SharedPreferencesHelper.save(getApplicationContext(), AppPreferences.CLEANUP_LAST_NOTIFIED,
								System.currentTimeMillis());
						LogIt.d(this, "showing notification");
					}
					// Stops the service whether or not a notification was shown, which also clears
					// isRunning through onDestroy.
					stopSelf();
					break;
			}
		}
	}


}
