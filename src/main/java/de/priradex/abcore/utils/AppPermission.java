package de.priradex.abcore.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions the apps ask for, each with the request code its answer comes back under.
 */
public enum AppPermission {
    PERMISSION_WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);

    private final String mPermission;
    private final int mId;

    AppPermission(String permission, int id) {
        this.mPermission = permission;
        this.mId = id;
    }

    /**
     * @return the request code, under which the answer reaches onRequestPermissionsResult.
     */
    public int getId() {
        return mId;
    }

    public static boolean has(Context context, AppPermission permission) {
        return ContextCompat.checkSelfPermission(context, permission.mPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission; the answer goes to the fragment's onRequestPermissionsResult.
     */
    public static void request(Fragment fragment, AppPermission permission) {
        fragment.requestPermissions(new String[]{permission.mPermission}, permission.mId);
    }
}
