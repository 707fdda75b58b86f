/*
 * Checks that WifiAdapter orders the networks it is given and preselects some of them. Five
 * configurations are built with WifiHelperTest.config, each row is created and bound by hand, and
 * the test reads the bound names. Open networks come first, followed by wep, wpa and wpa2, and
 * only the open networks are selected.
 */
package de.syrolio.washandgo.adapter;

import static org.junit.Assert.assertEquals;

import android.net.wifi.WifiConfiguration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static de.syrolio.washandgo.utils.WifiHelperTest.config;

@RunWith(RobolectricTestRunner.class)
public class WifiAdapterTest {

    @Test
    public void openNetworksComeFirstAndArePreselected() {
        WifiAdapter adapter = new WifiAdapter(RuntimeEnvironment.getApplication());
        // Passed as a resizable ArrayList rather than the fixed-size view that Arrays.asList
        // returns; the input order is shuffled so that the order seen comes from the adapter.
        adapter.setItems(new ArrayList<>(Arrays.asList(config("wpa2", true, true, null),
                config("open1", false, false, null), config("wpa", true, false, null),
                config("wep", false, false, "k"), config("open2", false, false, null))));

        // Gives onCreateViewHolder a parent to inflate against; rows are bound directly, with no
        // layout pass.
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            WifiAdapter.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            rows.add(row.name.getText().toString());
        }
        // The two open networks are ordered by name (open1 before open2), and wep, wpa and wpa2
        // follow.
        assertEquals("[open1, open2, wep, wpa, wpa2]", rows.toString());
        // The selection lists only the open networks, in the same sorted order.
        assertEquals("[open1, open2]", ssids(adapter.getSelectedItems()));
    }

    private static String ssids(List<WifiConfiguration> configurations) {
        List<String> names = new ArrayList<>();
        for (WifiConfiguration configuration : configurations) names.add(configuration.SSID);
        return names.toString();
    }
}
