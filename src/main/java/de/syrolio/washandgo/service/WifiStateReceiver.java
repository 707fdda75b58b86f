package de.syrolio.washandgo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import de.syrolio.washandgo.model.WifiSecurity;
import de.syrolio.washandgo.premium.PremiumHelper;
import de.syrolio.washandgo.utils.NotificationBuilder;
import de.syrolio.washandgo.utils.WifiHelper;
import de.syrolio.washandgo.utils.WifiScanner;
import de.priradex.abcore.logging.LogIt;

import java.util.List;

/**
 * The Wi-Fi warner: when the phone joins a Wi-Fi whose saved configuration has no security, it
 * posts the Wi-Fi notification, if the warner is on and the user is premium.
 */
public class WifiStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		LogIt.d("WGO", "onReceive wifi state " + networkInfo);
		if (networkInfo == null || !networkInfo.isConnected() || !WifiScanner.isActive(context)
				|| !PremiumHelper.isPremium(context)) {
			return;
		}

		List<WifiConfiguration> configurations = WifiHelper.scan(context);
		if (configurations == null) {
			return;
		}
		WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo();
		// The joined network is found by its id, or by its SSID (both are quoted the same way).
		for (WifiConfiguration configuration : configurations) {
			if ((wifiInfo.getNetworkId() != -1 && configuration.networkId == wifiInfo.getNetworkId())
					|| (configuration.SSID != null && configuration.SSID.equals(wifiInfo.getSSID()))) {
				if (WifiHelper.getSecurity(configuration) == WifiSecurity.NONE) {
					NotificationBuilder.buildWifiNotification(context, wifiInfo);
				}
				return;
			}
		}
	}
}
