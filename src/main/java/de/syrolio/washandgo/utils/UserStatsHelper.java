package de.syrolio.washandgo.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Usage statistics exist from Lollipop on; reading them needs the usage access that the user grants
 * in the system settings.
 */
public class UserStatsHelper {

    public static boolean hasUStatsAbility() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True while usage access is not granted to this app.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean needsUStatsPermission(Context context) {
        if (!hasUStatsAbility()) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode != AppOpsManager.MODE_ALLOWED;
    }
}
