package de.priradex.abcore.premium;

import java.util.Calendar;
import java.util.Date;

/**
 * The voucher server's answer on a code. Code 0 is a refusal.
 */
public class PremiumRequestResult {

    /** 0 refused; what the other codes grant is up to the app. */
    public int code = 0;
    /** Last moment the code may be redeemed; null when it has no limit. */
    public Date codeIsValidUntil;
    /** When set, the premium ends at this date instead of after premiumDurationInMonth. */
    public Date debugFixedPremiumExpirationDate;
    /** Months of premium from the moment the code is redeemed. */
    public int premiumDurationInMonth = 0;

    /**
     * @return true if the code may still be redeemed now.
     */
    public boolean isInValidTime() {
        return codeIsValidUntil == null || !new Date().after(codeIsValidUntil);
    }

    /**
     * @return debugFixedPremiumExpirationDate if set, else now plus premiumDurationInMonth months.
     */
    public Date getPremiumExpirationDate() {
        if (debugFixedPremiumExpirationDate != null) {
            return debugFixedPremiumExpirationDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, premiumDurationInMonth);
        return calendar.getTime();
    }
}
