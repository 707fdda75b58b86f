/*
 * Stand-in for Google's analytics Tracker (com.google.android.gms.analytics): it sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> params) {
    }
}
