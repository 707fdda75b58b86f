/*
 * Drives RateItDialogFragment and NewsletterDialogFragment on a MyPreferencesActivity built by
 * Robolectric. Button effects are read from the activities the app starts and from shared
 * preferences. setUp builds the host and drains its start-up work. launch() seeds the two rating
 * preferences that make the prompt due, then looks for the showing dialog. Preferences persist
 * within one test method, so after a step sets RATING_FORCE_DISABLE, the next launch() must clear
 * it first.
 */
package de.priradex.abcore.fragments.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import de.priradex.abcore.R;
import de.priradex.abcore.preferences.CorePreferences;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.syrolio.washandgo.activity.MyPreferencesActivity;

/** The library's dialogs as the app shows them: the rating prompt and the newsletter. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MyPreferencesActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        // Runs the work the activity posted while starting. The clear then makes later
        // getNextStartedActivity calls return only what the dialogs start.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
    }

    /** The 8th launch, three days after the last prompt: the prompt is due. Returns its dialog, or null. */
    private Dialog launch() {
        SharedPreferencesHelper.save(app, CorePreferences.RATING_LAUNCHING_TIMES, 7);
        // Three days is 259,200,000 ms. The trailing L makes the product a long.
        SharedPreferencesHelper.save(app, CorePreferences.RATING_LAST_PROMPTED_TIME, System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        RateItDialogFragment.onAppLaunched(host);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops any activity that onAppLaunched itself started, so the tests see only the
        // activities their taps start.
        shadowOf(app).clearNextStartedActivities();
        for (Fragment fragment : host.getSupportFragmentManager().getFragments())
            if (fragment instanceof RateItDialogFragment && ((RateItDialogFragment) fragment).getDialog().isShowing())
                return ((RateItDialogFragment) fragment).getDialog();
        // Null means no RateItDialogFragment has a showing dialog. The never-again test reads that
        // as "no prompt".
        return null;
    }

    /**
     * After the click, idling the looper runs the posted work, such as a dismiss or an activity
     * start, before the caller asserts.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowRatingOffersMailSupportAndHighRatingTheStore() {
        Dialog dialog = launch();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        // At 3 stars the support button is shown and the store button hidden. At 4 stars the store
        // button shows.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_contact_support).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_rate_in_store).getVisibility());
        click(dialog, R.id.btn_contact_support);
        // The support tap starts a chooser, and the mail intent travels inside its EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.m_core_dialog_rating_mail_adress), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(dialog.isShowing());
        // Contacting support turns the prompt off for good.
        assertTrue(SharedPreferencesHelper.readBoolean(app, CorePreferences.RATING_FORCE_DISABLE));

        // Cleared again so that the next launch() finds a prompt.
        SharedPreferencesHelper.save(app, CorePreferences.RATING_FORCE_DISABLE, false);
        dialog = launch();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_rate_in_store).getVisibility());
        click(dialog, R.id.btn_rate_in_store);
        // The store tap opens the market details URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // A device without a store app: the tap closes the prompt all the same.
        shadowOf(app).checkActivities(true);
        // checkActivities(true) makes starting an unresolvable intent fail. The tap below sends
        // the market intent with no handler present.
        SharedPreferencesHelper.save(app, CorePreferences.RATING_FORCE_DISABLE, false);
        dialog = launch();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        click(dialog, R.id.btn_rate_in_store);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notNowAndCancelCloseButNeverAgainStopsThePromptForGood() {
        Dialog dialog = launch();
        click(dialog, R.id.btn_notnow);
        assertFalse(dialog.isShowing());

        dialog = launch();
        click(dialog, R.id.btn_cancel);
        assertFalse(dialog.isShowing());
        // Cancel leaves the prompt enabled and starts nothing.
        assertFalse(SharedPreferencesHelper.readBoolean(app, CorePreferences.RATING_FORCE_DISABLE));
        assertNull(shadowOf(app).getNextStartedActivity());

        dialog = launch();
        click(dialog, R.id.btn_neveragain);
        assertFalse(dialog.isShowing());
        // After never again, a prompt that would otherwise be due does not appear.
        assertNull(launch());
    }

    @Test
    public void newsletterKeepsAnInvalidAddressAndOpensTheUrlForAValidOne() {
        // The fragment is then looked up by the tag "NewsletterDialogFragment".
        NewsletterDialogFragment.show(host);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((NewsletterDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("NewsletterDialogFragment")).getDialog();
        EditText mail = (EditText) dialog.findViewById(R.id.newsletterDialogEmailAddress);

        mail.setText("not-a-mail");
        // An invalid address sets an error on the field, keeps the dialog open and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(host.getString(R.string.m_core_dialog_newsletter_mail_invalid), mail.getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        mail.setText("reader@example.org");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newsletter URL is formatted from the device language and the entered address.
        assertEquals(host.getString(R.string.c_core_url_newsletter, Locale.getDefault().getLanguage(), "reader@example.org"),
                shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }
}
