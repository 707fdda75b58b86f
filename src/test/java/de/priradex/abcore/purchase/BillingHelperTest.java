/*
 * Builds a BillingHelper for one in-app SKU and one subscription SKU. It records every State the
 * helper reports to listeners and the Inventory passed to interpreteInventory. The inventory query
 * finishes only when the main looper runs. A listener registered after that is told the latest
 * state at once.
 */
package de.priradex.abcore.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import de.priradex.abcore.purchase.billing.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private Inventory inventory;

    @Test
    public void inventoryArrivesLaterAndALateListenerStillHearsIt() {
        // The anonymous subclass stores the inventory it receives in the test's field.
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), "key",
                Arrays.asList("premium"), Arrays.asList("premium_monthly")) {
            @Override
            public void interpreteInventory(Inventory inv) {
                inventory = inv;
            }
        };
        final List<BillingHelper.State> heard = new ArrayList<>();
        BillingHelper.BillingStatusListener listener = new BillingHelper.BillingStatusListener() {
            @Override
            public void onBillingStatusUpdated(BillingHelper.State state) {
                heard.add(state);
            }
        };
        helper.registerAsListener(listener);
        // Registering reports at least one state right away, since heard.get(0) would fail
        // otherwise, and that state is not yet query success.
        assertNotEquals(BillingHelper.State.QUERY_INVENTORY_SUCCESSFULL, heard.get(0));

        // Running the main looper completes the query.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BillingHelper.State.QUERY_INVENTORY_SUCCESSFULL, heard.get(heard.size() - 1));
        // In this environment the inventory holds neither a purchase nor details for these SKUs.
        assertNull(inventory.getPurchase("premium"));
        assertNull(inventory.getSkuDetails("premium_monthly"));

        heard.clear();
        helper.registerAsListener(new BillingHelper.BillingStatusListener() {
            @Override
            public void onBillingStatusUpdated(BillingHelper.State state) {
                heard.add(state);
            }
        });
        // The late listener gets exactly one call, the success state, without a new query.
        assertEquals(Arrays.asList(BillingHelper.State.QUERY_INVENTORY_SUCCESSFULL), heard);
    }
}
