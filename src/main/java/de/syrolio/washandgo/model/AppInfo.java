/*
 * Builds a snapshot of one installed app from its ApplicationInfo and the PackageManager. The
 * snapshot holds its user or system type, label, icon and install time, plus a scan of its
 * requested permissions. Each permission name is resolved through PermissionManager into a model
 * AppPermission; the scan counts dangerous and spying entries, notes INTERNET, and derives
 * alertLevel from these. Sizes and usage times stay zero until callers set them, and the public
 * flags hold list state for callers.
 */
package de.syrolio.washandgo.model;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import de.syrolio.washandgo.utils.FileUtils;
import de.syrolio.washandgo.utils.PermissionManager;
import de.priradex.abcore.logging.LogIt;

import java.util.SortedSet;
import java.util.TreeSet;

public class AppInfo {

    /**
     * Constant for low threat level
     */
    public static final int ALERT_LVL_LOW = 0;
    /**
     * Constant for mid threat level
     */
    public static final int ALERT_LVL_MEDIUM = 1;
    /**
     * Constant for high threat level
     */
    public static final int ALERT_LVL_HIGH = 2;
    private String packageName;
    private String appName;
    /**
     * Stays 0 until setAppSize is called; toString formats it through FileUtils.sizeToString.
     */
    private long appSize;
    private long cacheSize;
    private long installDate = 0;
    private Drawable icon;
    private Type type;
    private Long lastUsedDate = 0L;
    private Long timeUsedLastMonth = 0L;
    public boolean isIgnored = false;
    public boolean isSelected = false;
    public boolean isExpanded = false;
    public int alertLevel = ALERT_LVL_LOW;
    public int mDangerousPermissions = 0;
    public int mSpyingPermissions = 0;
    boolean mHasInternetPermission = false;
    public SortedSet<AppPermission> mAppPermissions;

    public AppInfo(ApplicationInfo ai, PackageManager pm) {
        packageName = ai.packageName;

        // Any app without FLAG_SYSTEM set counts as USER.
        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            type = Type.USER;

        } else {
            type = Type.SYSTEM;
        }
        appName = ai.loadLabel(pm).toString();

        // If the package cannot be found, icon stays null and installDate stays 0; the error is
        // logged and construction carries on.
        try {
            icon = pm.getApplicationIcon(packageName);
            installDate = pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LogIt.e(this, e.toString());
        }

        try {
            // If this lookup throws, mAppPermissions is never assigned, so getAppPermissions
            // returns null and alertLevel stays LOW.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            mAppPermissions = new TreeSet<AppPermission>();
            // With no requested permissions the set stays empty and every count and the alert
            // level keep their defaults.
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                AppPermission appPermission;
                for (String perm : requestedPermissions) {
                    appPermission = PermissionManager.getInstance().getPermissionInfo(perm, pm);
                    // Names that PermissionManager cannot resolve are skipped and counted nowhere.
                    if (appPermission != null) {
                        if (appPermission.isDangerous) {
                            this.mDangerousPermissions++;
                        }

                        if (appPermission.isSpyPermission) {
                            this.mSpyingPermissions++;
                        }

                        if (appPermission.id.equals(Manifest.permission.INTERNET)) {
                            this.mHasInternetPermission = true;
                        }

                        // The TreeSet orders entries by AppPermission.compareTo, so two entries
                        // with the same level and name are kept only once.
                        mAppPermissions.add(appPermission);
                    }
                }

                // Without INTERNET the level is always LOW, however many spying permissions there
                // are. With INTERNET, 4 spying permissions give HIGH and 1 to 3 give MEDIUM. The
                // dangerous count plays no part here.
                if (this.mHasInternetPermission && this.mSpyingPermissions > 3) {
                    this.alertLevel = ALERT_LVL_HIGH;
                } else if (this.mHasInternetPermission && this.mSpyingPermissions >= 1) {
                    this.alertLevel = ALERT_LVL_MEDIUM;
                } else {
                    this.alertLevel = ALERT_LVL_LOW;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getAlertLvl() {
        return alertLevel;
    }

    public SortedSet<AppPermission> getAppPermissions() {
        return mAppPermissions;
    }

    public long getInstallDate() {
        return installDate;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Long getLastUsedDate() {
        return lastUsedDate;
    }

    public void setLastUsedDate(Long lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }

    public Long getTimeUsedLastMonth() {
        return timeUsedLastMonth;
    }

    public void setTimeUsedLastMonth(Long timeUsedLastMonth) {
        this.timeUsedLastMonth = timeUsedLastMonth;
    }

    public enum Type {
        USER, SYSTEM
    }

    @Override
    public String toString() {
        return "App: " + appName + " size: " + FileUtils.sizeToString(appSize) + " cache: " + FileUtils.sizeToString(cacheSize) + " type: " + type;
    }

}
