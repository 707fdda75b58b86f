/*
 * Checks how the main screen reacts to premium state prepared through PremiumHelper beforehand: a
 * voucher that ends a chosen number of days from now, sometimes combined with the PCPutzer flag.
 * Each test launches MainActivity and lets the main looper run its posted work. It then looks up
 * dialog fragments by tag and reads the toolbar title and the stored premium flags. Setup and
 * teardown through TestEnv keep one test's stored state from reaching the next.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.*;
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
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Date;

import de.priradex.abcore.premium.PremiumRequestResult;
import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.premium.PremiumDialogActivity;
import de.syrolio.washandgo.premium.PremiumHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPremiumTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    /** A redeemed voucher whose premium ends the given number of days from now. */
    private void voucherEndingIn(int days) {
        PremiumRequestResult result = new PremiumRequestResult();
        result.code = 1;
        // The long literal keeps the product in long arithmetic: 30 days give 2,592,000,000 ms,
        // more than an int can hold. A negative count such as -2 puts the end in the past.
        result.codeIsValidUntil = new Date(System.currentTimeMillis() + days * 86400000L);
        result.debugFixedPremiumExpirationDate = result.codeIsValidUntil;
        PremiumHelper.onValidVoucherCode(app, result);
    }

    private MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs what start-up posted to the main looper; clearing the recorded starts
        // afterwards leaves only the activity starts that the test itself triggers.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private static Dialog dialog(MainActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment carries the tag, so a test can assert that a dialog was
        // never shown.
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void reminderStartShowsDaysLeftAndYesOpensPremiumDialog() {
        voucherEndingIn(3);
        // Start command 6, with a voucher three days from its end, brings up the reminder, whose
        // day field must read 3.
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra(MainActivity.INTENT_START_COMMAND, 6));
        Dialog reminder = dialog(activity, "PremiumReminderDialogFragment");
        assertEquals("3", ((TextView) reminder.findViewById(R.id.txtDays)).getText().toString());

        reminder.findViewById(R.id.btn_getPremium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button must both start PremiumDialogActivity and dismiss the reminder.
        assertEquals(PremiumDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(reminder.isShowing());
    }

    @Test
    public void pcPutzerUserSeesItsDialogForThreeSecondsAndItsTitle() {
        voucherEndingIn(30);
        PremiumHelper.onValidPCPutzer(app);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.pcputzer_title), toolbar.getTitle().toString());
        // The title shows, and so does the progress header.
        TextView title = null;
        // Keeps the last TextView child of the toolbar, the view that draws the title; a positive
        // width shows that it was laid out and not hidden.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) title = (TextView) toolbar.getChildAt(i);
        }
        assertEquals(toolbar.getTitle(), title.getText());
        assertTrue(title.getWidth() > 0);
        assertTrue(activity.findViewById(R.id.trash).getWidth() > 0 && activity.findViewById(R.id.progressBar).getWidth() > 0);
        Dialog dialog = dialog(activity, "PCPutzerDialogFragment");
        ShadowSystemClock.advanceBy(Duration.ofMillis(2900)); // the clock alone, not every frame of the charts
        shadowOf(Looper.getMainLooper()).idle();
        // The two clock steps bound the dialog's lifetime: it is still showing after 2.9 s and
        // gone after 3.1 s.
        assertTrue(dialog.isShowing());
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expiredVoucherEndsOnLaunch() {
        // The voucher ended two days ago, so launching must clear the voucher flag and the
        // PCPutzer flag too, leaving neither the PCPutzer dialog nor its title.
        voucherEndingIn(-2);
        PremiumHelper.onValidPCPutzer(app);
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        assertFalse(PremiumHelper.isPremium(app));
        assertFalse(PremiumHelper.isPremiumByVoucher(app));
        assertFalse(PremiumHelper.isPremiumByPCPutzer(app));
        assertNull(dialog(activity, "PCPutzerDialogFragment"));
        assertNotEquals(activity.getString(R.string.pcputzer_title), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
