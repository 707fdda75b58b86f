package de.syrolio.washandgo.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import de.syrolio.washandgo.model.WifiSecurity;

import java.util.List;

public class WifiHelper {
    static final String TAG = "WifiScanner";


    /**
     * Returns null when there is no connection info or no configured-network list, so callers must
     * check for null.
     */
    public static List<WifiConfiguration> scan(Context context) {
        WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (mainWifi.getConnectionInfo() == null) {
            Log.e(TAG, "WifiInfo is null");
            return null;
        } else if (mainWifi.getConfiguredNetworks() == null) {
            Log.e(TAG, "configured networks is null");
            return null;
        }

        return mainWifi.getConfiguredNetworks();
    }

    /**
     * Ermittelt welche Art von Verschlüsselung für ein WLAN genutzt wird.
     * @param wifi zum abfragendes WLAN
     * @return Verschlüsselung
     */
    public static WifiSecurity getSecurity(WifiConfiguration wifi) {
        WifiSecurity security;

        // WPA-PSK and WPA-EAP are checked before WEP keys. RSN support marks WPA2; otherwise it is
        // plain WPA. 802.1X without WPA uses dynamic WEP keys.
        if (wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                || wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
            if (wifi.allowedProtocols.get(WifiConfiguration.Protocol.RSN)) {
                security = WifiSecurity.WPA_2;
            } else {
                security = WifiSecurity.WPA;
            }
        } else if (wifi.wepKeys[0] != null || wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            security = WifiSecurity.WEP;
        } else {
            security = WifiSecurity.NONE;
        }

        return security;
    }


}
