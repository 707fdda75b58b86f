/*
 * Tests how WifiHelper.getSecurity maps a WifiConfiguration's key management bits, RSN protocol
 * bit and first WEP key to a WifiSecurity value. config builds each case, and the test adds
 * WPA_EAP or IEEE8021X by hand for the enterprise cases.
 */
package de.syrolio.washandgo.utils;

import static org.junit.Assert.assertEquals;

import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.syrolio.washandgo.model.WifiSecurity;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {

    /** A configuration with WPA-PSK (and RSN) or a first WEP key; all null or false makes it open. */
    public static WifiConfiguration config(String ssid, boolean psk, boolean rsn, String wepKey) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ssid;
        // BitSet.set with a boolean either sets or clears the bit, so false leaves it unset.
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK, psk);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN, rsn);
        // Only the first WEP key slot is filled; null leaves it empty.
        configuration.wepKeys[0] = wepKey;
        return configuration;
    }

    @Test
    public void securityIsWpa2WpaWepOrNoneAndEnterpriseIsNotOpen() {
        // PSK with RSN gives WPA_2, and PSK without RSN gives WPA.
        assertEquals(WifiSecurity.WPA_2, WifiHelper.getSecurity(config("a", true, true, "k")));
        assertEquals(WifiSecurity.WPA, WifiHelper.getSecurity(config("b", true, false, "k")));
        // With no PSK, a WEP key gives WEP even though RSN is set; without a key, it gives NONE.
        assertEquals(WifiSecurity.WEP, WifiHelper.getSecurity(config("c", false, true, "k")));
        assertEquals(WifiSecurity.NONE, WifiHelper.getSecurity(config("d", false, true, null)));

        WifiConfiguration enterprise = config("e", false, true, null);
        enterprise.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        // WPA_EAP with RSN counts as WPA_2, not as open.
        assertEquals(WifiSecurity.WPA_2, WifiHelper.getSecurity(enterprise));
        WifiConfiguration dynamicWep = config("f", false, false, null);
        dynamicWep.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        // IEEE8021X with no RSN and no key counts as WEP.
        assertEquals(WifiSecurity.WEP, WifiHelper.getSecurity(dynamicWep));
    }
}
