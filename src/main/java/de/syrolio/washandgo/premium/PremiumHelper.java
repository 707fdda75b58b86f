package de.syrolio.washandgo.premium;

import android.content.Context;

import de.syrolio.washandgo.utils.AppPreferences;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.premium.PremiumRequestResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Keeps premium state in SharedPreferences. A purchase, a voucher with an optional expiry date,
 * and a PC Putzer flag each feed PREMIUM_FEATURES_ENABLED.
 */
public class PremiumHelper {


    /**
     * Stored expiration value meaning the voucher never expires.
     */
    static final Long EXPIRATION_TIME_NEVER = 0L;
    /**
     * Stored expiration value meaning no voucher expiry is recorded.
     */
    static final Long EXPIRATION_TIME_UNSET = -1L;

    /**
     * Date is "dd.MM.yy"; for example, "31.12.24" becomes local midnight at the start of that day.
     * It is used both as the validity date and as the debug fixed expiration. On a parse error
     * nothing is saved.
     */
    public static void fakeVoucherCode(Context context, String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
        try {
            PremiumRequestResult result = new PremiumRequestResult();
            result.code = 1;
            Date parsedDate = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);
            result.codeIsValidUntil = calendar.getTime();

            result.debugFixedPremiumExpirationDate = calendar.getTime();
            onValidVoucherCode(context, result);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A purchase overrides voucher premium: voucher data, the PC Putzer flag and the reminder date
     * are cleared first.
     */
    public static void onPremiumInforReceived(Context context, boolean premiumByPurchase) {
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_BY_PURCHASE, premiumByPurchase);

        if (premiumByPurchase) {
            onPremiumByVoucherExpired(context);
            // Must follow onPremiumByVoucherExpired, which sets this flag to false.
            SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_FEATURES_ENABLED, true);
        } else {
            // if premium is not enabled by purchase handle other values
            if (isPremiumByVoucher(context)) {
                SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_FEATURES_ENABLED, true);
            } else {
                SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_FEATURES_ENABLED, false);
            }
        }
    }

    /**
     * Call this method, to indicate that a valid voucher code is entered.
     *
     * @param context               Context, you can with getApplicationContext() on an activity.
     * @param premiumRequestResults Result of the premium status request
     */
    public static void onValidVoucherCode(Context context, PremiumRequestResult premiumRequestResults) {
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_BY_VOUCHER, true);
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_FEATURES_ENABLED, true);

        // A voucher without a validity date is stored as never expiring (0). Otherwise the expiry
        // is stored as epoch milliseconds.
        if (premiumRequestResults.codeIsValidUntil == null) {
            SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_EXPIRATION_DATE, EXPIRATION_TIME_NEVER.longValue());
        } else {
            SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_EXPIRATION_DATE, premiumRequestResults.getPremiumExpirationDate().getTime());
        }
    }

    /**
     * Call this method, to indicate that premium by PC Putzer was activated.
     *
     * @param context Context, you can with getApplicationContext() on an activity.
     */
    public static void onValidPCPutzer(Context context) {
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_BY_PCPUTZER, true);
        // premium features are not enabled here
    }

    /**
     * Deactivates premium features for the app and deletes all premium relevant data from
     * SharedPreferences.
     *
     * @param context Context, you can with getApplicationContext() on an activity.
     */
    public static void onPremiumByVoucherExpired(Context context) {
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_BY_VOUCHER, false);
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_FEATURES_ENABLED, false);
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_BY_PCPUTZER, false);
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_EXPIRATION_DATE, EXPIRATION_TIME_UNSET.longValue());
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_EXPIRATION_REMINDER_DATE, EXPIRATION_TIME_UNSET.longValue());
    }

    /**
     * Returns null unless premium comes from a voucher with a stored expiry other than "never".
     */
    public static Integer getDaysTillPremiumExpiration(Context context) {
        long premiumExpirationDate = SharedPreferencesHelper.readLong(context, AppPreferences.PREMIUM_EXPIRATION_DATE);
        boolean usingVoucherForPremium = isPremiumByVoucher(context);

        if (usingVoucherForPremium && premiumExpirationDate != EXPIRATION_TIME_NEVER.longValue()) {
            return getDaysTillExpired(context);
        }

        return null;
    }

    /**
     * Both ends are cut to local midnight, so the result counts calendar days. Example: expiry
     * tomorrow 09:00, now 23:00, gives 1.
     */
    private static int getDaysTillExpired(Context context) {
        Calendar calExpiration = Calendar.getInstance();
        calExpiration.setTimeInMillis(SharedPreferencesHelper.readLong(context, AppPreferences.PREMIUM_EXPIRATION_DATE));
        calExpiration.set(Calendar.HOUR_OF_DAY, 0);
        calExpiration.set(Calendar.MINUTE, 0);
        calExpiration.set(Calendar.SECOND, 0);
        calExpiration.set(Calendar.MILLISECOND, 0);

        Calendar calNow = Calendar.getInstance();
        calNow.set(Calendar.HOUR_OF_DAY, 0);
        calNow.set(Calendar.MINUTE, 0);
        calNow.set(Calendar.SECOND, 0);
        calNow.set(Calendar.MILLISECOND, 0);

        long msUntilExpired = calExpiration.getTimeInMillis() - calNow.getTimeInMillis();
        // Negative once the expiry has passed; for example, expired two days ago gives -2. Rounded,
        // as a day with a daylight saving switch lasts 23 or 25 hours.
        int daysUntilExpired = (int) Math.round(msUntilExpired / (double) TimeUnit.DAYS.toMillis(1));
        return daysUntilExpired;
    }

    public static boolean isPremium(Context context) {
        return SharedPreferencesHelper.readBoolean(context, AppPreferences.PREMIUM_FEATURES_ENABLED);
    }

    public static boolean isPremiumByPCPutzer(Context context) {
        return SharedPreferencesHelper.readBoolean(context, AppPreferences.PREMIUM_BY_PCPUTZER);
    }

    public static boolean isPremiumByPurchase(Context context) {
        return SharedPreferencesHelper.readBoolean(context, AppPreferences.PREMIUM_BY_PURCHASE);
    }

    /*
     * Rückgabe: true, wenn Der User einen Code als Premium eingelöst hat.
     */
    public static boolean isPremiumByVoucher(Context context) {
        return SharedPreferencesHelper.readBoolean(context, AppPreferences.PREMIUM_BY_VOUCHER);
    }

    public static long getPremiumExpirationDate(Context context) {
        return SharedPreferencesHelper.readLong(context, AppPreferences.PREMIUM_EXPIRATION_DATE);
    }

    /**
     * @param context Context, you can with getApplicationContext() on an activity.
     * @return The last date in epoch in milliseconds that the user was reminded to buy premium.
     */
    public static long getLastPremiumReminderDate(Context context) {
        return SharedPreferencesHelper.readLong(context, AppPreferences.PREMIUM_EXPIRATION_REMINDER_DATE);
    }

    /**
     * Call this method, when the user was reminded of the premium purchase.
     *
     * @param context Context, you can with getApplicationContext() on an activity.
     */
    public static void onJustReminded(Context context) {
        // Stores the current epoch milliseconds. onPremiumByVoucherExpired resets this key to -1.
        SharedPreferencesHelper.save(context, AppPreferences.PREMIUM_EXPIRATION_REMINDER_DATE, System.currentTimeMillis());
    }
}
