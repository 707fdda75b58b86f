package de.syrolio.washandgo.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import de.priradex.abcore.premium.PremiumRequestResult;

@RunWith(RobolectricTestRunner.class)
public class PremiumHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Redeems a voucher whose premium ends at today's midnight moved by the given days and minutes. */
    private void voucherEndingAt(int days, int minutes) {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.add(Calendar.DAY_OF_MONTH, days);
        end.add(Calendar.MINUTE, minutes);
        PremiumRequestResult result = new PremiumRequestResult();
        result.code = 1;
        result.codeIsValidUntil = end.getTime();
        result.debugFixedPremiumExpirationDate = end.getTime();
        PremiumHelper.onValidVoucherCode(app, result);
    }

    @Test
    public void daysTillExpiryCountCalendarDaysAcrossMidnight() {
        assertNull(PremiumHelper.getDaysTillPremiumExpiration(app)); // no voucher
        voucherEndingAt(1, 1); // tomorrow 00:01, maybe fewer than 24 hours away
        assertEquals(Integer.valueOf(1), PremiumHelper.getDaysTillPremiumExpiration(app));
        voucherEndingAt(1, -1); // today 23:59
        assertEquals(Integer.valueOf(0), PremiumHelper.getDaysTillPremiumExpiration(app));
        voucherEndingAt(0, -1); // yesterday 23:59, perhaps only minutes ago
        assertEquals(Integer.valueOf(-1), PremiumHelper.getDaysTillPremiumExpiration(app));

        PremiumRequestResult unlimited = new PremiumRequestResult();
        unlimited.code = 1;
        PremiumHelper.onValidVoucherCode(app, unlimited);
        assertTrue(PremiumHelper.isPremium(app));
        assertNull(PremiumHelper.getDaysTillPremiumExpiration(app));
    }

    @Test
    public void premiumInfoKeepsVoucherPremiumAndAPurchaseReplacesTheVoucher() {
        PremiumHelper.onPremiumInforReceived(app, false);
        assertFalse(PremiumHelper.isPremium(app));

        voucherEndingAt(10, 0);
        PremiumHelper.onValidPCPutzer(app);
        PremiumHelper.onPremiumInforReceived(app, false);
        assertTrue(PremiumHelper.isPremium(app));
        assertTrue(PremiumHelper.isPremiumByVoucher(app));
        assertFalse(PremiumHelper.isPremiumByPurchase(app));

        PremiumHelper.onPremiumInforReceived(app, true);
        assertTrue(PremiumHelper.isPremium(app));
        assertTrue(PremiumHelper.isPremiumByPurchase(app));
        assertFalse(PremiumHelper.isPremiumByVoucher(app));
        assertFalse(PremiumHelper.isPremiumByPCPutzer(app));
        assertEquals(-1L, PremiumHelper.getPremiumExpirationDate(app));

        PremiumHelper.onPremiumInforReceived(app, false); // the purchase is gone
        assertFalse(PremiumHelper.isPremium(app));
    }
}
