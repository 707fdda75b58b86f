/*
 * Plain JUnit checks of PremiumRequestResult. A code with no codeIsValidUntil date counts as
 * valid, and a dated code is valid only until that date. The expiration date is now plus
 * premiumDurationInMonth months, unless debugFixedPremiumExpirationDate is set.
 */
package de.priradex.abcore.premium;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class PremiumRequestResultTest {

    @Test
    public void codeIsValidUntilItsDateOrAlwaysWithoutOne() {
        PremiumRequestResult result = new PremiumRequestResult();
        assertTrue(result.isInValidTime());
        result.codeIsValidUntil = new Date(System.currentTimeMillis() + 60000);
        assertTrue(result.isInValidTime());
        result.codeIsValidUntil = new Date(System.currentTimeMillis() - 60000);
        assertFalse(result.isInValidTime());
    }

    @Test
    public void expiryIsTheFixedDateOrTheDurationFromNow() {
        PremiumRequestResult result = new PremiumRequestResult();
        result.premiumDurationInMonth = 3;
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, 3);
        // The 5000 ms tolerance covers the time between building the expected date and the call.
        assertEquals(expected.getTimeInMillis(), result.getPremiumExpirationDate().getTime(), 5000);

        // The 3-month duration stays set, so the fixed date must take precedence over it.
        result.debugFixedPremiumExpirationDate = new Date(1234567890000L);
        assertEquals(1234567890000L, result.getPremiumExpirationDate().getTime());
    }
}
