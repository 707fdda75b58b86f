/*
 * Checks NotificationService: a daily alarm at 16:00 is scheduled at app start and again after
 * boot. A run whose analysis finds more than the size threshold posts a cleanup notification and a
 * voucher reminder, notes the time, stops itself, and stays silent on a second start the same day.
 * A run below the threshold posts nothing and ends a voucher that has expired. State passes
 * between runs through SharedPreferences and the static NotificationService.isRunning.
 */
package de.syrolio.washandgo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.activity.MainActivity;
import de.syrolio.washandgo.premium.PremiumHelper;
import de.syrolio.washandgo.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        TestEnv.reset();
        // Robolectric's clock starts in 1970, so "today" would be the day of a time never noted.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // The static flag could be left set by an earlier test, so it is cleared here.
        NotificationService.isRunning = false;
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    @Test
    public void dailyCheckIsScheduledAtAppStartAndAfterReboot() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm removes the alarm, so the null peek proves that app start
        // scheduled exactly one.
        assertDailyAt16(alarms.getNextScheduledAlarm());
        assertNull(alarms.peekNextScheduledAlarm());

        // Idling lets the boot receiver run and schedule the alarm again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertDailyAt16(alarms.getNextScheduledAlarm());
    }

    @Test
    public void runAboveThresholdNotifiesNotesTheTimeAndRemindsTheVoucherUserOncePerDay() throws Exception {
        TestEnv.grantStorage();
        // 8192 bytes, above the 4096-byte threshold set below.
        TestEnv.write("NotificationServiceTest/big.bin", 8192, 1);
        SharedPreferencesHelper.save(app, AppPreferences.CLEANUP_NOTIFY_MIN_SIZE, 4096L);
        // The voucher ends three days from today, in the dd.MM.yy form produced by inDays.
        PremiumHelper.fakeVoucherCode(app, inDays(3));

        // Start id 1; the service then waits for the analysis, which idleUntilAnalysed lets
        // finish.
        ServiceController<NotificationService> run = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        TestEnv.idleUntilAnalysed();

        // Notification 6 opens MainActivity without a "start" extra; notification 7 opens it with
        // start = 6.
        Intent cleanup = shadowOf(shadowOf(notifications).getNotification(6).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), cleanup.getComponent().getClassName());
        assertFalse(cleanup.hasExtra("start"));
        Intent reminder = shadowOf(shadowOf(notifications).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals(6, reminder.getIntExtra("start", 0));
        // The last-notified time is today, and the threshold is left as it was.
        assertTrue(DateUtils.isToday(SharedPreferencesHelper.readLong(app, AppPreferences.CLEANUP_LAST_NOTIFIED)));
        assertEquals(4096L, SharedPreferencesHelper.readLong(app, AppPreferences.CLEANUP_NOTIFY_MIN_SIZE));
        assertTrue(shadowOf(run.get()).isStoppedBySelf());
        run.destroy();

        // A second start that day: neither notification again, and the service stops.
        notifications.cancelAll();
        ServiceController<NotificationService> again = Robolectric.buildService(NotificationService.class).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(again.get()).isStoppedBySelf());
    }

    @Test
    public void runBelowThresholdStopsSilentlyAndAnExpiredVoucherIsEnded() throws Exception {
        TestEnv.grantStorage();
        // No size can exceed Long.MAX_VALUE, so no cleanup notification can be due.
        SharedPreferencesHelper.save(app, AppPreferences.CLEANUP_NOTIFY_MIN_SIZE, Long.MAX_VALUE);
        // The voucher ended two days ago, yet premium still holds until the service runs.
        PremiumHelper.fakeVoucherCode(app, inDays(-2));
        assertTrue(PremiumHelper.isPremium(app));

        ServiceController<NotificationService> run = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        TestEnv.idleUntilAnalysed();

        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Stays 0, because the time is noted only when a notification is posted.
        assertEquals(0L, SharedPreferencesHelper.readLong(app, AppPreferences.CLEANUP_LAST_NOTIFIED));
        assertTrue(shadowOf(run.get()).isStoppedBySelf());
        // The run itself ended the expired voucher.
        assertFalse(PremiumHelper.isPremium(app));
        assertFalse(PremiumHelper.isPremiumByVoucher(app));
    }

    /**
     * Today's date shifted by the given days, for example -2 for two days ago, in the
     * day.month.two-digit-year form.
     */
    private static String inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd.MM.yy").format(day.getTime());
    }

    /**
     * Checks a wake-up alarm repeating once a day at 16:00 local time that targets
     * NotificationService.
     */
    private static void assertDailyAt16(ShadowAlarmManager.ScheduledAlarm alarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(16, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(NotificationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
