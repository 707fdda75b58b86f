/*
 * Robolectric tests that a Wi-Fi network-state broadcast raises a warning notification only when
 * all of these hold: the device has joined an open saved network, premium is on and WifiScanner is
 * enabled. join puts a saved configuration and matching connection info into the WifiManager
 * shadow. broadcast sends NETWORK_STATE_CHANGED_ACTION and runs the main looper, so the app's
 * handling has finished before any assertion. The first test also follows the notification's
 * content intent into WifiActivity and checks the dialog it shows.
 */
package de.syrolio.washandgo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import de.syrolio.washandgo.activity.WifiActivity;
import de.syrolio.washandgo.premium.PremiumHelper;
import de.syrolio.washandgo.utils.WifiScanner;

@RunWith(RobolectricTestRunner.class)
public class WifiStateReceiverTest {
    /**
     * The notification and Wi-Fi managers come from this application, so what the app posts or
     * reads is visible here through their shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Test
    public void joiningAnOpenSavedNetworkWarnsAndTheWarningOpensTheWifiScreenWithItsDialog() {
        // Premium is set before the broadcast; the second test shows that no warning comes without
        // it.
        PremiumHelper.onPremiumInforReceived(app, true);
        join("\"Cafe\"", false);
        broadcast(true);

        // get(0) expects at least one posted notification and throws if none was posted.
        Notification warning = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(warning).getContentText().toString().contains("Cafe"));
        // The shadow of the PendingIntent returns the intent that a tap on the warning would send.
        Intent open = shadowOf(warning.contentIntent).getSavedIntent();
        assertEquals(WifiActivity.class.getName(), open.getComponent().getClassName());

        // The activity is built from that same intent, so it gets the extras the notification
        // carries; setup takes it through its start-up callbacks.
        Robolectric.buildActivity(WifiActivity.class, open).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // android.R.id.message is the message view of a standard alert dialog.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("without encryption"));
    }

    @Test
    public void noWarningUnlessJoinedOpenNetworkWarnerOnAndPremium() {
        // Each broadcast below leaves out one condition in turn: first premium, then the scanner,
        // then the connection, then the open network.
        join("\"Cafe\"", false);
        broadcast(true); // not premium
        PremiumHelper.onPremiumInforReceived(app, true);
        WifiScanner.disable(app);
        broadcast(true); // warner off
        WifiScanner.enable(app);
        broadcast(false); // not joined
        join("\"Home\"", true);
        broadcast(true); // secured network
        // None of the four broadcasts may post anything.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * The id that addNetwork returns links the connection info to the saved configuration. When
     * secured is false, no key management bit is set on it.
     */
    private void join(String ssid, boolean secured) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ssid;
        if (secured) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(wifi.addNetwork(configuration));
        shadowOf(wifi).setConnectionInfo(info);
    }

    private void broadcast(boolean connected) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The connected flag sets both the detailed state (CONNECTED or DISCONNECTED) and
        // isConnected; the type is TYPE_WIFI, with subtype 0, and the network is marked available.
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(intent);
        // Running the main looper delivers the broadcast and any work it posts before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
