package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import java.util.Calendar;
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

/** The settings screen, row by row, as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class MyPreferencesActivityTest {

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

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyPreferencesActivity open() {
        MyPreferencesActivity activity = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        idle();
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private Dialog tap(MyPreferencesActivity activity, int row, String dialogTag) {
        activity.findViewById(row).performClick();
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag)).getDialog();
    }

    private String startedComponent() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensFromMainMenuWithUpArrowThatGoesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_start_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPreferencesActivity.class.getName(), intent.getComponent().getClassName());

        MyPreferencesActivity settings = Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup().get();
        ActionBar bar = settings.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyCheckboxSetsOptOutKeptAcrossStartsAndLinkOpensShownUrl() {
        MyPreferencesActivity activity = open();
        Dialog dialog = tap(activity, R.id.container_privacy, "PrivacyDialogFragment");
        CheckBox box = (CheckBox) dialog.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());

        box.performClick();
        assertFalse(Tracking.isTrackingEnabled(app));
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());

        TextView link = (TextView) dialog.findViewById(R.id.link);
        link.performClick();
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(link.getText().toString().startsWith("https://"));
        assertEquals(link.getText().toString(), browse.getDataString());

        // a new process: a fresh analytics client gets the kept opt-out, the box shows it
        TestEnv.setStatic(GoogleAnalytics.class, "sInstance", null);
        MyPreferencesActivity again = open();
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
        assertFalse(((CheckBox) tap(again, R.id.container_privacy, "PrivacyDialogFragment").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void aboutShowsAppAndVersionMailsSupportAndOpensNewsletter() throws Exception {
        TestEnv.folder("MyFolder"); // where the support mail's log would go
        MyPreferencesActivity activity = open();
        Dialog about = tap(activity, R.id.container_about, "AboutUsDialogFragment");
        assertEquals(activity.getString(R.string.app_name), ((TextView) about.findViewById(R.id.img_icon)).getText().toString());
        assertEquals(activity.getString(R.string.m_core_dialog_about_vers, 1), ((TextView) about.findViewById(R.id.txt_version)).getText().toString());

        // the vendor's server is out of reach: the other apps' list and its title hide
        View list = about.findViewById(R.id.list_otherapps);
        for (int i = 0; i < 500 && list.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.txt_otherappstitle).getVisibility());

        about.findViewById(R.id.btn_newsletter).performClick();
        idle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NewsletterDialogFragment")).getDialog().isShowing());

        about.findViewById(R.id.btn_contact).performClick();
        idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.m_core_dialog_about_mail), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Support Version 1"));
        assertFalse(about.isShowing());
    }

    @Test
    public void cleanupDialogSavesChosenSizeOnOkAndSummaryShowsIt() {
        MyPreferencesActivity activity = open();
        TextView summary = (TextView) activity.findViewById(R.id.cleanupSize);
        assertEquals("> " + FileUtils.sizeToString(100L * 1024 * 1024), summary.getText().toString());

        activity.findViewById(R.id.container_cleanup).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar);
        assertEquals(5, seekBar.getProgress()); // the stored 100 MiB
        seekBar.setProgress(2);
        assertEquals(" > " + FileUtils.sizeToString(25L * 1024 * 1024), ((TextView) dialog.findViewById(R.id.seekbarValue)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(25L * 1024 * 1024, SharedPreferencesHelper.readLong(app, AppPreferences.CLEANUP_NOTIFY_MIN_SIZE));
        assertEquals("> " + FileUtils.sizeToString(25L * 1024 * 1024), summary.getText().toString());
        assertEquals(summary.getText().toString(), ((TextView) open().findViewById(R.id.cleanupSize)).getText().toString());
    }

    @Test
    public void rateOpensTheAppsStorePage() {
        MyPreferencesActivity activity = open();
        activity.findViewById(R.id.container_rate).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.syrolio.washandgo", store.getDataString());
    }

    @Test
    public void premiumVoucherUserSwitchesWifiWarnerAndSeesExpiryDate() {
        PremiumRequestResult voucher = new PremiumRequestResult();
        voucher.code = 1;
        Calendar until = Calendar.getInstance();
        until.add(Calendar.MONTH, 1);
        voucher.codeIsValidUntil = until.getTime();
        voucher.premiumDurationInMonth = 2;
        PremiumHelper.onValidVoucherCode(app, voucher);

        MyPreferencesActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.container_go_premium).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wifipremium).getVisibility());
        CheckBox box = (CheckBox) activity.findViewById(R.id.cbwifi);
        assertTrue(box.isChecked());
        activity.findViewById(R.id.container_wifiwarner).performClick();
        assertFalse(box.isChecked());
        assertFalse(WifiScanner.isActive(app));
        activity.findViewById(R.id.container_wifiwarner).performClick();
        assertTrue(WifiScanner.isActive(app));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_premium).getVisibility());
        String date = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(PremiumHelper.getPremiumExpirationDate(app)));
        assertEquals(activity.getString(R.string.thanks_expire_testing_phase, date),
                ((TextView) activity.findViewById(R.id.txtPremiumExpiration)).getText().toString());
        activity.findViewById(R.id.btn_getpremium).performClick();
        assertEquals(PremiumDialogActivity.class.getName(), startedComponent());
    }

    @Test
    public void freeUserIsSentToPremiumDialogByWifiWarnerAndGoPremium() {
        MyPreferencesActivity activity = open();
        assertFalse(activity.findViewById(R.id.cbwifi).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifipremium).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container_premium).getVisibility());

        activity.findViewById(R.id.container_wifiwarner).performClick();
        assertEquals(PremiumDialogActivity.class.getName(), startedComponent());
        activity.findViewById(R.id.container_go_premium).performClick();
        assertEquals(PremiumDialogActivity.class.getName(), startedComponent());
    }
}
