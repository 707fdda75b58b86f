/*
 * Starts PremiumDialogActivity while the store reports no purchases and checks that a premium flag
 * left over from earlier is cleared, that the three price buttons show a placeholder, and that
 * every purchase ends with a canceled toast. The second test drives the promo code dialog: no
 * connection gives a toast, a bad mail address gives a field error, and a made-up code is sent off
 * the main thread. The test then polls the main looper until the refusal shows as an error on the
 * code field.
 */
package de.syrolio.washandgo.premium;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.syrolio.washandgo.R;
import de.syrolio.washandgo.utils.AppPreferences;
import de.syrolio.washandgo.view.PremiumButton;

@RunWith(RobolectricTestRunner.class)
public class PremiumDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PremiumDialogActivity activity;

    @Before
    public void setUp() {
        // a flag left from earlier: without purchase or voucher the inventory query must end it
        SharedPreferencesHelper.save(app, AppPreferences.PREMIUM_FEATURES_ENABLED, true);
        // setup() runs the activity through onResume, which starts the inventory query.
        activity = Robolectric.buildActivity(PremiumDialogActivity.class).setup().get();
        // Runs the callbacks posted to the main thread, so the query's result is applied before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidStoreShowsUnknownPricesAndEveryPurchaseEndsCanceled() {
        assertFalse(PremiumHelper.isPremium(app));
        for (int id : new int[]{R.id.btn_buy_once, R.id.btn_buy_monthly, R.id.btn_buy_yearly}) {
            PremiumButton button = (PremiumButton) activity.findViewById(id);
            // "?.??" is shown while no price is known, and the old price is hidden.
            assertEquals("?.??", button.currentPrice.getText().toString());
            assertEquals(View.GONE, button.oldPrice.getVisibility());
            // Cleared before each click, so the toast checked below belongs to this button.
            ShadowToast.reset();
            // Clicking the current-price view starts the purchase.
            button.currentPrice.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.premium_purchase_canceled), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(PremiumHelper.isPremiumByPurchase(app));
    }

    @Test
    public void voucherNeedsConnectionAndValidMailAndServerRefusalShowsInvalidCode() throws Exception {
        // Opens PromocodeDialogFragment; idling commits the fragment transaction so that its
        // dialog exists.
        activity.findViewById(R.id.codeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((PromocodeDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PromocodeDialogFragment")).getDialog();
        EditText mail = (EditText) dialog.findViewById(R.id.txt_mail);
        EditText code = (EditText) dialog.findViewById(R.id.txt_code);
        View progress = dialog.findViewById(R.id.progress);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network. The mail address is valid, so the no-internet toast shows that
        // connectivity is checked on submit.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mail.setText("buyer@example.org");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.premium_no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Connected again, but "buyer@" fails the mail check, which is reported on the field
        // rather than as a toast.
        mail.setText("buyer@");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.premium_mail_invalid), mail.getError().toString());

        mail.setText("buyer@example.org");
        code.setText("FREE-FOREVER");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The progress view appears as soon as the request starts, before any answer.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Waits up to 1000 * 20 ms = 20 s, idling the main looper each time so the posted answer
        // can run, and stops once the code field has an error.
        for (int i = 0; i < 1000 && code.getError() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.premium_voucher_invalid), code.getError().toString());
        // After the refusal the progress view is INVISIBLE rather than GONE, and the dialog stays
        // open for another attempt.
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertTrue(dialog.isShowing());
        assertFalse(PremiumHelper.isPremium(app));
        assertFalse(PremiumHelper.isPremiumByVoucher(app));
    }
}
