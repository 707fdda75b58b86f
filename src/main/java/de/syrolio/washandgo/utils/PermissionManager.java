/*
 * Caches descriptions of Android permissions read from PackageManager in a process-wide singleton.
 * Each permission is marked dangerous by its base protection level, and marked as a spy permission
 * when it appears in a fixed list of sensitive reading permissions. getPermissionInfo checks the
 * cache and analyzes the permission only on a miss.
 */
package de.syrolio.washandgo.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import de.syrolio.washandgo.model.AppPermission;

import java.util.HashMap;

public class PermissionManager {

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static PermissionManager mInstance;

    /**
     * Maps a permission id to its analysis result, including null results.
     */
    public HashMap<String, AppPermission> permissions = new HashMap<>();

    public final static String[] mostSensibleReadingPermission = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INSTALL_PACKAGES};

    /**
     * Each listed permission maps to itself so that a containsKey lookup answers membership; the
     * table is filled once, when the class loads.
     */
    final static HashMap<String,String> readingPermissions = new HashMap<>();
    static {
        for(String currentPermission : mostSensibleReadingPermission){
            readingPermissions.put(currentPermission, currentPermission);
        }
    }

    public static PermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }
        return mInstance;
    }

    private AppPermission analyzeAppPermission(String permission, PackageManager packageManager) {
        try {
            // Unknown permission names throw NameNotFoundException, which ends in a null result.
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            AppPermission appPermission = new AppPermission();
            appPermission.id = permission;
            appPermission.description = permissionInfo.loadDescription(packageManager);
            appPermission.name = permissionInfo.loadLabel(packageManager).toString();
            // A permission without a description yields null even though its label has been
            // loaded.
            if(appPermission.description == null){
                return null;
            }
            // Compares the base level, without flags such as instant, against PROTECTION_DANGEROUS.
            appPermission.isDangerous = (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
            // True only for ids in mostSensibleReadingPermission.
            appPermission.isSpyPermission = readingPermissions.containsKey(appPermission.id);
            return appPermission;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public AppPermission getPermissionInfo(String permission, PackageManager packageManager) {
        AppPermission appPermission = permissions.get(permission);
        // A stored null reads the same as a miss, so permissions that yield null are analyzed
        // again on every call.
        if(appPermission == null){
            appPermission =  analyzeAppPermission(permission, packageManager);
            permissions.put(permission,appPermission);
        }
        return appPermission;
    }
}
