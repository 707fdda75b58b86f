/*
 * Starts WifiActivity against Robolectric's shadow WifiManager, which has been seeded with one
 * WPA2 network and one open network, then lays out the list and checks the rows, the count of open
 * networks, the header colour and which controls show. It then clicks delete, expects the system
 * Wi-Fi settings to be started for a result, removes the open network and delivers RESULT_OK,
 * after which the activity must read the saved networks again. The removal has to happen before
 * receiveResult, because that is when the activity reloads.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.syrolio.washandgo.R;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    /**
     * The same WifiManager the activity reads, so networks added here are the ones it lists.
     */
    private final WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);

    @Test
    public void listsSavedNetworksCountsOpenOnesAndReadsThemAgainAfterTheSettings() {
        WifiConfiguration home = new WifiConfiguration();
        // SSIDs carry the surrounding quotes as Android stores them, and the rows show them
        // unchanged.
        home.SSID = "\"Home\"";
        // WPA_PSK together with RSN is what the activity labels "WPA_2".
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        home.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifi.addNetwork(home);
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        // No key management bit is set, so this network counts as open; its id is kept so it can
        // be removed later, as if deleted in the settings.
        int cafeId = wifi.addNetwork(cafe);

        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // A RecyclerView creates no child rows until it is measured and laid out; 1000 by 2000
        // pixels leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Cafe was added second but is the first row, because open networks are listed first.
        assertEquals("\"Cafe\"", text(list.getChildAt(0), R.id.name));
        assertEquals("Encryption: none", text(list.getChildAt(0), R.id.security));
        assertEquals("Encryption: WPA_2", text(list.getChildAt(1), R.id.security));
        assertEquals("1 open networks", text(activity.getWindow().getDecorView(), R.id.size));
        // While any open network is saved the header is red_dark; once none is left it turns
        // colorPrimary.
        assertEquals(color(R.color.red_dark), headerColor(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restricted).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.delete).performClick();
        // The delete button does not remove anything itself; it opens the Wi-Fi settings and waits
        // for their result.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        wifi.removeNetwork(cafeId);
        // Delivering the result runs onActivityResult, which reloads from the WifiManager that now
        // holds only Home.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("0 open networks", text(activity.getWindow().getDecorView(), R.id.size));
        assertEquals(color(R.color.colorPrimary), headerColor(activity));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int headerColor(Activity activity) {
        // Assumes the app bar background is a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.htab_appbar).getBackground()).getColor();
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }
}
