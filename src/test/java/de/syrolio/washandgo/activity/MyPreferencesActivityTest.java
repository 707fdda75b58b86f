/*
 * Tests the settings screen by clicking its rows and reading the dialogs, intents and stored
 * values that follow. Rows that open a DialogFragment are found by tag after the main looper has
 * run, and the cleanup row's AlertDialog is read through ShadowAlertDialog. Started activities are
 * read from the application's shadow; open clears them first, so each read returns the start
 * caused by the click just made. Premium state is set through PremiumHelper before open, and the
 * last two tests compare a voucher user with a user who has none.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Date;

import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.premium.PremiumRequestResult;
import de.priradex.abcore.tracking.Tracking;
import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.premium.PremiumDialogActivity;
import de.syrolio.washandgo.premium.PremiumHelper;
import de.syrolio.washandgo.utils.AppPreferences;
import de.syrolio.washandgo.utils.FileUtils;
import de.syrolio.washandgo.utils.WifiScanner;

@RunWith(RobolectricTestRunner.class)
public class MyPreferencesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyPreferencesActivity open() {
        MyPreferencesActivity activity = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        // Idling runs work posted during start-up, and clearing the recorded starts means later
        // reads see only starts that the test causes.
        idle();
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private Dialog tap(MyPreferencesActivity activity, int row, String dialogTag) {
        // The click posts the fragment transaction, so the looper must run before the tag lookup;
        // the dialog must exist under that tag, or getDialog is called on null.
        activity.findViewById(row).performClick();
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag)).getDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String startedComponent() {
        // Consumes one recorded start on each call.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensFromMainMenuWithUpArrowThatGoesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_start_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPreferencesActivity.class.getName(), intent.getComponent().getClassName());

        MyPreferencesActivity settings = Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup().get();
        // The up arrow counts as shown only if the DISPLAY_HOME_AS_UP bit is set in the action
        // bar's options; clicking home must then finish the screen.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyCheckboxSetsOptOutKeptAcrossStartsAndLinkOpensShownUrl() {
        MyPreferencesActivity activity = open();
        Dialog dialog = tap(activity, R.id.container_privacy, "PrivacyDialogFragment");
        CheckBox box = (CheckBox) dialog.findViewById(R.id.checkbox);
        // Tracking starts enabled; one click both turns it off and sets the Google Analytics app
        // opt-out.
        assertTrue(box.isChecked());

        box.performClick();
        assertFalse(Tracking.isTrackingEnabled(app));
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());

        TextView link = (TextView) dialog.findViewById(R.id.link);
        link.performClick();
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertTrue(browse.getDataString().startsWith("https://"));
        // The address that opens must be exactly the link's visible text.
        assertEquals(link.getText().toString(), browse.getDataString());

        // a new process: the fresh analytics client gets the kept opt-out
        TestEnv.setStatic(GoogleAnalytics.class, "sInstance", null);
        open();
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
    }

    @Test
    public void aboutShowsAppAndVersionMailsSupportAndOpensNewsletter() throws Exception {
        TestEnv.folder("MyFolder"); // where the support mail's log would go
        MyPreferencesActivity activity = open();
        Dialog about = tap(activity, R.id.container_about, "AboutUsDialogFragment");
        // The view with id img_icon carries the app name as its text, and the version string is
        // filled with 1.
        assertEquals(activity.getString(R.string.app_name), text(about.getWindow().getDecorView(), R.id.img_icon));
        assertEquals(activity.getString(R.string.m_core_dialog_about_vers, 1), text(about.getWindow().getDecorView(), R.id.txt_version));

        // the vendor's server is out of reach: the other apps' list and its title hide
        View list = about.findViewById(R.id.list_otherapps);
        // Polls for up to 500 × 20 ms = 10 s; the list must end INVISIBLE, not GONE.
        for (int i = 0; i < 500 && list.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.INVISIBLE, list.getVisibility());

        about.findViewById(R.id.btn_newsletter).performClick();
        idle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NewsletterDialogFragment")).getDialog().isShowing());

        about.findViewById(R.id.btn_contact).performClick();
        idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The contact button starts a chooser. The mail intent sits in the chooser's EXTRA_INTENT,
        // with the support address as the scheme-specific part of its data and a subject that ends
        // with the version.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.m_core_dialog_about_mail), mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Support Version 1"));
        // Sending the mail also closes the About dialog.
        assertFalse(about.isShowing());
    }

    @Test
    public void cleanupDialogSavesChosenSizeOnOkAndSummaryShowsIt() {
        MyPreferencesActivity activity = open();
        // With nothing chosen yet, the summary shows 100 MiB.
        assertEquals("> " + FileUtils.sizeToString(100L * 1024 * 1024), text(activity.getWindow().getDecorView(), R.id.cleanupSize));

        activity.findViewById(R.id.container_cleanup).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar);
        // Seekbar position 5 stands for 100 MiB and position 2 for 25 MiB, which is 26,214,400
        // bytes. The dialog's label starts with a space, while the row summary does not.
        assertEquals(5, seekBar.getProgress()); // the stored 100 MiB
        seekBar.setProgress(2);
        assertEquals(" > " + FileUtils.sizeToString(25L * 1024 * 1024), text(dialog.getWindow().getDecorView(), R.id.seekbarValue));
        // The positive button stores the chosen size and refreshes the row summary.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(25L * 1024 * 1024, SharedPreferencesHelper.readLong(app, AppPreferences.CLEANUP_NOTIFY_MIN_SIZE));
        assertEquals("> " + FileUtils.sizeToString(25L * 1024 * 1024), text(activity.getWindow().getDecorView(), R.id.cleanupSize));
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        MyPreferencesActivity activity = open();
        activity.findViewById(R.id.container_rate).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's package id.
        assertEquals("market://details?id=de.syrolio.washandgo", store.getDataString());
    }

    @Test
    public void premiumVoucherUserSwitchesWifiWarnerAndSeesExpiryDate() {
        PremiumRequestResult voucher = new PremiumRequestResult();
        voucher.code = 1;
        // This is a one-day voucher with a two-month duration. The screen hides the go-premium
        // row, and the wifi warner starts checked and toggles WifiScanner off and back on with
        // each click.
        voucher.codeIsValidUntil = new Date(System.currentTimeMillis() + 86400000L);
        voucher.premiumDurationInMonth = 2;
        PremiumHelper.onValidVoucherCode(app, voucher);

        MyPreferencesActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.container_go_premium).getVisibility());
        CheckBox box = (CheckBox) activity.findViewById(R.id.cbwifi);
        assertTrue(box.isChecked());
        activity.findViewById(R.id.container_wifiwarner).performClick();
        assertFalse(box.isChecked());
        assertFalse(WifiScanner.isActive(app));
        activity.findViewById(R.id.container_wifiwarner).performClick();
        assertTrue(WifiScanner.isActive(app));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_premium).getVisibility());
        // The expected text uses the stored expiration date in the short date format of the
        // default locale.
        String date = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(PremiumHelper.getPremiumExpirationDate(app)));
        assertEquals(activity.getString(R.string.thanks_expire_testing_phase, date),
                text(activity.getWindow().getDecorView(), R.id.txtPremiumExpiration));
        // For a premium user the button still leads to PremiumDialogActivity.
        activity.findViewById(R.id.btn_getpremium).performClick();
        assertEquals(PremiumDialogActivity.class.getName(), startedComponent());
    }

    @Test
    public void freeUserIsSentToPremiumDialogByWifiWarnerAndGoPremium() {
        MyPreferencesActivity activity = open();
        // Without premium the wifi checkbox is disabled and the premium hint is shown; both rows
        // send the user to the premium dialog instead.
        assertFalse(activity.findViewById(R.id.cbwifi).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifipremium).getVisibility());

        activity.findViewById(R.id.container_wifiwarner).performClick();
        assertEquals(PremiumDialogActivity.class.getName(), startedComponent());
        activity.findViewById(R.id.container_go_premium).performClick();
        assertEquals(PremiumDialogActivity.class.getName(), startedComponent());
    }
}
