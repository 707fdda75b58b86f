/*
 * Feeds PremiumHelper voucher results built in the test and premium answers from the store, then
 * reads its state back. The days until expiry are counted in calendar days in the default time
 * zone, including across a daylight-saving switch. A purchase replaces voucher premium, while a
 * negative store answer leaves voucher premium in place. State kept by PremiumHelper carries over
 * from one call to the next within a test.
 */
package de.syrolio.washandgo.premium;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.Date;
import java.util.TimeZone;

import de.priradex.abcore.premium.PremiumRequestResult;

@RunWith(RobolectricTestRunner.class)
public class PremiumHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Redeems a voucher whose premium ends at today's midnight moved by the given days and minutes. */
    private void voucherEndingAt(int days, int minutes) {
        // Midnight today in the default zone, moved by days and minutes; for example, (1, -1)
        // gives today at 23:59.
        voucherEndingAt(Date.from(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).plusMinutes(minutes).toInstant()));
    }

    private void voucherEndingAt(Date end) {
        PremiumRequestResult result = new PremiumRequestResult();
        result.code = 1;
        result.codeIsValidUntil = end;
        result.debugFixedPremiumExpirationDate = end;
        // Both date fields are set to the same end before the result is handed to PremiumHelper.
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

        // A valid result without an end date gives premium with no expiry, so the day count is
        // null.
        PremiumRequestResult unlimited = new PremiumRequestResult();
        unlimited.code = 1;
        PremiumHelper.onValidVoucherCode(app, unlimited);
        assertTrue(PremiumHelper.isPremium(app));
        assertNull(PremiumHelper.getDaysTillPremiumExpiration(app));
    }

    @Test
    public void daysTillExpiryStayWholeAcrossADaylightSavingSwitch() {
        // Saved so that finally can restore it; other tests must not run in the Berlin zone.
        TimeZone before = TimeZone.getDefault();
        ZoneId zone = ZoneId.of("Europe/Berlin");
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try { // the end lies just past the next (or before the last) spring switch, a day of 23 hours
            ZoneRules rules = zone.getRules();
            // A gap means the clocks jump forward (spring). If the next switch is a gap, the end
            // is the day after it; otherwise the end is the day before the previous switch.
            ZoneOffsetTransition next = rules.nextTransition(Instant.now());
            LocalDate end = next.isGap() ? next.getDateTimeBefore().toLocalDate().plusDays(1)
                    : rules.previousTransition(Instant.now()).getDateTimeBefore().toLocalDate().minusDays(1);
            // Noon keeps the end clear of midnight, so a 23-hour day cannot move it to another
            // date.
            voucherEndingAt(Date.from(end.atTime(12, 0).atZone(zone).toInstant()));
            // The expected value counts calendar dates, so the shortened day must not cost a day.
            assertEquals(Integer.valueOf((int) ChronoUnit.DAYS.between(LocalDate.now(zone), end)),
                    PremiumHelper.getDaysTillPremiumExpiration(app));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void premiumInfoKeepsVoucherPremiumAndAPurchaseReplacesTheVoucher() {
        // A negative answer with no voucher gives no premium.
        PremiumHelper.onPremiumInforReceived(app, false);
        assertFalse(PremiumHelper.isPremium(app));

        voucherEndingAt(10, 0);
        // With a voucher active, a negative store answer leaves voucher premium in place.
        PremiumHelper.onValidPCPutzer(app);
        PremiumHelper.onPremiumInforReceived(app, false);
        assertTrue(PremiumHelper.isPremium(app));
        assertTrue(PremiumHelper.isPremiumByVoucher(app));
        assertFalse(PremiumHelper.isPremiumByPurchase(app));

        // A purchase replaces the voucher and PCPutzer states, and the expiration date becomes -1.
        PremiumHelper.onPremiumInforReceived(app, true);
        assertTrue(PremiumHelper.isPremium(app));
        assertTrue(PremiumHelper.isPremiumByPurchase(app));
        assertFalse(PremiumHelper.isPremiumByVoucher(app));
        assertFalse(PremiumHelper.isPremiumByPCPutzer(app));
        assertEquals(-1L, PremiumHelper.getPremiumExpirationDate(app));

        // The purchase was the only remaining source, since it replaced the voucher, so premium
        // ends.
        PremiumHelper.onPremiumInforReceived(app, false); // the purchase is gone
        assertFalse(PremiumHelper.isPremium(app));
    }
}
