/*
 * Filters and sorts lists of apps and files for the adapters, based on which checkboxes are
 * checked in a map keyed by app type name, permission id or file extension. Each method builds a
 * new list and leaves the input untouched. An item whose key has no checkbox in the map is
 * dropped.
 */
package de.syrolio.washandgo.utils;

import android.os.Build;
import android.widget.CheckBox;

import de.syrolio.washandgo.adapter.AppsAdapter;
import de.syrolio.washandgo.adapter.FileAdapter;
import de.syrolio.washandgo.model.AppInfo;
import de.syrolio.washandgo.model.AppPermission;
import de.syrolio.washandgo.model.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.SortedSet;

public class FilterUtils {

    public static ArrayList<AppInfo> applyAppFilter(ArrayList<AppInfo> apps, HashMap<String, CheckBox> checkboxes, final int sorting) {
        ArrayList<AppInfo> filtered = new ArrayList<>();
        for (AppInfo currentAppInfo : apps) {
            CheckBox checkBox = checkboxes.get(currentAppInfo.getType().name());
            if (checkBox != null && checkBox.isChecked()) {
                filtered.add(currentAppInfo);
            }
        }
        final int sortMode;
        // On Android O and later, the incoming sorting value is shifted up by one before matching
        // the AppsAdapter constants. For example, sorting 0 compares as 1 there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sortMode = sorting + 1;
        } else {
            sortMode = sorting;
        }
        Collections.sort(filtered, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                switch (sortMode) {

                    // Size and install date sort descending and name ascending. Usage sorts
                    // ascending by time used last month, with ties broken by larger size first. An
                    // unmatched mode returns 0, and because Collections.sort is stable, the
                    // filtered order stays.
                    case AppsAdapter.SORT_BY_SIZE:
                        return ((Long) o2.getAppSize()).compareTo(((Long) o1.getAppSize()));
                    case AppsAdapter.SORT_BY_AGE:
                        return ((Long) o2.getInstallDate()).compareTo(((Long) o1.getInstallDate()));
                    case AppsAdapter.SORT_BY_NAME:
                        return o1.getAppName().compareTo(o2.getAppName());
                    case AppsAdapter.SORT_BY_USAGE:
                        int compare = o1.getTimeUsedLastMonth().compareTo(o2.getTimeUsedLastMonth());
                        if (compare == 0) {
                            return ((Long) o2.getAppSize()).compareTo(((Long) o1.getAppSize()));
                        }
                        return compare;
                }
                return 0;
            }
        });
        return filtered;
    }

    /**
     * Keeps only USER apps that hold at least one permission whose id maps to a checked checkbox.
     * The break stops an app from being added twice. The result is not sorted and keeps input
     * order.
     */
    public static ArrayList<AppInfo> applyAntiSpyFilter(ArrayList<AppInfo> apps, HashMap<String, CheckBox> checkboxes) {
        ArrayList<AppInfo> filtered = new ArrayList<>();
        for (AppInfo currentAppInfo : apps) {
            if (currentAppInfo.getType() == AppInfo.Type.USER) {
                for (AppPermission currentPermission : currentAppInfo.getAppPermissions()) {
                    CheckBox checkBox = checkboxes.get(currentPermission.id);
                    if (checkBox != null && checkBox.isChecked()) {
                        filtered.add(currentAppInfo);
                        break;
                    }
                }
            }

        }
        return filtered;
    }

    /**
     * Linear search of the set by permission id.
     */
    private boolean contains(SortedSet<AppPermission> permissions, String permission) {
        for (AppPermission currentPermission : permissions) {
            if (currentPermission.id.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys checkboxes by file extension. Age and size sort descending, so the oldest and largest
     * files come first. Name sorts ascending with case-sensitive String.compareTo, so uppercase
     * names come before lowercase. An unknown mode keeps input order.
     */
    public static ArrayList<FileInfo> applyFileFilter(ArrayList<FileInfo> files, HashMap<String, CheckBox> checkboxes, final int sorting) {
        ArrayList<FileInfo> filtered = new ArrayList<>();
        for (FileInfo currentFileInfo : files) {
            CheckBox checkBox = checkboxes.get(currentFileInfo.getEnding());
            if (checkBox != null && checkBox.isChecked()) {
                filtered.add(currentFileInfo);
            }
        }
        Collections.sort(filtered, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                switch (sorting) {

                    case FileAdapter.SORT_BY_AGE:
                        return ((Integer) o2.getAgeInDays()).compareTo(((Integer) o1.getAgeInDays()));
                    case FileAdapter.SORT_BY_NAME:
                        return o1.getFileName().compareTo(o2.getFileName());
                    case FileAdapter.SORT_BY_SIZE:
                        return ((Long) o2.getFileSize()).compareTo(((Long) o1.getFileSize()));
                }
                return 0;
            }
        });
        return filtered;
    }

}
