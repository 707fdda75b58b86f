package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import de.priradex.abcore.premium.PremiumRequestResult;
import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.premium.PremiumDialogActivity;
import de.syrolio.washandgo.premium.PremiumHelper;

/** What the main screen does on launch for voucher and PC-Putzer users. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPremiumTest {

    private Application app;

    @Before
    public void setUp() {
        TestEnv.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    /** A redeemed voucher whose premium ends the given number of days from now, at noon. */
    private void voucherEndingIn(int days) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days);
        end.set(Calendar.HOUR_OF_DAY, 12);
        PremiumRequestResult result = new PremiumRequestResult();
        result.code = 1;
        result.codeIsValidUntil = end.getTime();
        result.debugFixedPremiumExpirationDate = end.getTime();
        PremiumHelper.onValidVoucherCode(app, result);
    }

    private MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private static Dialog dialog(MainActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void reminderStartShowsDaysLeftAndYesOpensPremiumDialog() {
        voucherEndingIn(3);
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra(MainActivity.INTENT_START_COMMAND, 6));
        Dialog reminder = dialog(activity, "PremiumReminderDialogFragment");
        assertEquals("3", ((TextView) reminder.findViewById(R.id.txtDays)).getText().toString());

        reminder.findViewById(R.id.btn_getPremium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PremiumDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(reminder.isShowing());
    }

    @Test
    public void pcPutzerUserSeesItsDialogForThreeSecondsAndItsTitle() {
        voucherEndingIn(30);
        PremiumHelper.onValidPCPutzer(app);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        assertEquals(activity.getString(R.string.pcputzer_title), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        Dialog dialog = dialog(activity, "PCPutzerDialogFragment");
        assertTrue(dialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expiredVoucherEndsOnLaunch() {
        voucherEndingIn(-2);
        PremiumHelper.onValidPCPutzer(app);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        assertFalse(PremiumHelper.isPremium(app));
        assertFalse(PremiumHelper.isPremiumByVoucher(app));
        assertFalse(PremiumHelper.isPremiumByPCPutzer(app));
        assertNull(PremiumHelper.getDaysTillPremiumExpiration(app));
        assertNull(dialog(activity, "PCPutzerDialogFragment"));
        assertNotEquals(activity.getString(R.string.pcputzer_title), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
