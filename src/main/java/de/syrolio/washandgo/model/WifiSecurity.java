/*
 * Lists the Wi-Fi security kinds this code tells apart, from NONE to WPA_2.
 */
package de.syrolio.washandgo.model;

public enum WifiSecurity {
    NONE, WEP, WPA, WPA_2
}
