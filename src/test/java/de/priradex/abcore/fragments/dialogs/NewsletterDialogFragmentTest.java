package de.priradex.abcore.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import de.priradex.abcore.R;
import de.syrolio.washandgo.activity.MyPreferencesActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsletterDialogFragmentTest {

    @Test
    public void invalidAddressShowsErrorAndValidOneOpensNewsletterUrl() {
        Application app = RuntimeEnvironment.getApplication();
        MyPreferencesActivity host = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        NewsletterDialogFragment.show(host);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        AlertDialog dialog = (AlertDialog) ((NewsletterDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("NewsletterDialogFragment")).getDialog();
        EditText mail = (EditText) dialog.findViewById(R.id.newsletterDialogEmailAddress);

        mail.setText("not-a-mail");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(host.getString(R.string.m_core_dialog_newsletter_mail_invalid), mail.getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        mail.setText("reader@example.org");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(host.getString(R.string.c_core_url_newsletter, Locale.getDefault().getLanguage(), "reader@example.org"),
                open.getDataString());
        assertFalse(dialog.isShowing());
    }
}
