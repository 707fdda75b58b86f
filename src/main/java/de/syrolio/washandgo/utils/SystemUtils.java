/*
 * Static helpers that read device state and manage installed apps. Storage sizes come from StatFs
 * on the external storage directory. RAM comes from ActivityManager, or from /proc/meminfo on
 * older releases. Per-CPU tick counters come from /proc/stat. CPU load needs two readCpuUsage
 * snapshots taken some time apart and passed to calculateLoadPercentages, older first. uninstall
 * only opens the system dialogs, so getUninstalledApps is called afterwards to learn which
 * packages are really gone.
 */
package de.syrolio.washandgo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import de.syrolio.washandgo.activity.MainActivity;
import de.syrolio.washandgo.model.AppInfo;
import de.syrolio.washandgo.model.MemoryInfo;
import de.priradex.abcore.logging.LogIt;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Holds only static members, and the abstract modifier keeps it from being instantiated directly.
 */
public abstract class SystemUtils {

    /**
     * Ermittelt die Größe des gesamten Speichers.
     */
    public static long totalStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        // Block count and block size are ints, so the first is widened to long before multiplying:
        // 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, which would overflow an int.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /**
     * Ermittelt die Größe des verfügbaren Speichers.
     */
    public static long availableStorageSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        // Counts only the blocks available to apps, widened to long for the same overflow reason
        // as the total.
        return (long) stat.getAvailableBlocks() *  stat.getBlockSize();
    }

    /**
     * Ermittelt die Größe des verwendeten Speichers
     */
    public static long usedStorageSize() {
        // Each call builds its own StatFs, so the two readings are taken moments apart and the
        // difference can drift if storage changes in between.
        return totalStorageSize() - availableStorageSize();
    }

    /**
     * Ermittelt die Anzahl der CPUs im System
     */
    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     *
     * Ermittelt die RAM-Informationen des Systems.
     * @return Objekt mit allen relevanten Daten
     */
    public static MemoryInfo getMemoryInfo(Context context) {

        MemoryInfo data = new MemoryInfo();

        // From Jelly Bean on, ActivityManager reports total and available RAM in bytes. Older
        // releases lack totalMem, so /proc/meminfo is parsed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            data.totalMemory = memoryInfo.totalMem;
            data.freeMemory = memoryInfo.availMem;
        } else {
            try {
                Process proc = Runtime.getRuntime().exec("cat /proc/meminfo");

                Scanner scanner = new Scanner(new InputStreamReader(proc.getInputStream()));

                int count = 0;

                // next() drops one token, and the token after it is counted only if it is a
                // number. The first number is total, the second is free, the third is counted but
                // ignored, and the fourth is added to free. The values are in kB, hence the factor
                // 1024: 'MemTotal: 2048 kB' gives totalMemory 2,097,152.
                while(scanner.hasNext() && count < 4) {
                    scanner.next(); // Ueberspringe lfd. Term

                    if (scanner.hasNextLong()) {
                        count++;

                        if (count == 1) {  // Erster Term: Total Memory
                            data.totalMemory = scanner.nextLong() * 1024;
                        } else if (count == 2) { // Zweiter Term: Free Memory
                            data.freeMemory = scanner.nextLong() * 1024;
                        } else if (count == 4) { // Vierter Term
                            data.freeMemory += scanner.nextLong() * 1024;
                        }
                    }
                }

                // Stoppe Scanner
                scanner.close();

                // Waits for cat to exit once its output is consumed. An IOException or an
                // interruption is swallowed, and data is returned with whatever fields were filled
                // so far.
                proc.waitFor();
            } catch (IOException | InterruptedException ex) {
            }

        }
        return data;
    }

    /**
     * Ließt die CPU-Auslastung der einzelnen CPUs aus
     */
    public static Map<Integer, long[]> readCpuUsage() {

        // Returns, per CPU index, an array of active and idle ticks counted since boot, so only
        // the difference between two calls is meaningful. An IOException or a line with too few
        // fields gives an empty map.
        try {
            int cpuCount = SystemUtils.getCpuCount();

            Map<Integer, long[]> times = new HashMap<>(cpuCount);

            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

            reader.readLine(); // Erste Zeile von /proc/stat gibt Summe aller CPUs an

            String load = reader.readLine();

            for (int i = 0; i < cpuCount; i++) {

                // args[0] is the CPU label. Index 4 is taken as idle, and indices 1, 2, 3, 6 and 7
                // (user, nice, system, irq, softirq) are summed as active.
                String[] args = load.split(" +");

                // Example: 'cpu0 100 20 30 400 5 6 7' gives active 100+20+30+6+7 = 163 and idle
                // 400; the fifth field is counted in neither.
                long active = Long.parseLong(args[1]) + Long.parseLong(args[2]) + Long.parseLong(args[3]) + Long.parseLong(args[6])+ Long.parseLong(args[7]);
                long idle = Long.parseLong(args[4]);

                times.put(i, new long[] {active, idle});

                // Advances to the next CPU's line, so the CPU lines must follow the summary line
                // in index order.
                load = reader.readLine();
            }

            reader.close();

            return times;
        } catch (IOException | ArrayIndexOutOfBoundsException ex) {
            LogIt.e("SystemUtils", ex.getMessage());
        }

        // Reached only after a caught failure; an empty map makes calculateLoadPercentages return
        // a single 0.
        return Collections.emptyMap();
    }

    /**
     * Turns two readCpuUsage snapshots, older first, into a busy percentage per CPU. The result is
     * indexed by CPU id, so the keys must run from 0 to size minus 1, as readCpuUsage produces
     * them.
     */
    public static float[] calculateLoadPercentages(Map<Integer, long[]> times1, Map<Integer, long[]> times2) {

        // Empty or differently sized snapshots, as after one failed read, give a single 0 instead
        // of one entry per CPU.
        if (times1.size() == 0 || times2.size() == 0 || times2.size() != times1.size()) {
            return new float[] {0.0f};
        }

        float[] percentages = new float[times1.size()];

        for (Integer cpuId : times1.keySet()) {
            long[] measurement1 = times1.get(cpuId);
            long[] measurement2 = times2.get(cpuId);

            long workTime1 = measurement1[0], totalTime1 = workTime1 + measurement1[1],
                    workTime2 = measurement2[0], totalTime2 = workTime2 + measurement2[1];

            if (totalTime2 - totalTime1 == 0) {
                percentages[cpuId] = 2.0f;
            } else {
                // Busy share of the ticks that passed, never below 2. Example: active 1000 to 1300
                // and idle 3000 to 3700 give 300 of 1000 ticks, which is 30. When no ticks passed
                // at all, the value is 2 as well.
                percentages[cpuId] = Math.max(2.0f, (float) (workTime2 - workTime1) / (float) (totalTime2 - totalTime1) * 100.0f);
            }
        }

        return percentages;
    }

    /**
     * Prüft anhand des Packagenamen, ob eine App auf dem Gerät installiert ist
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // getPackageInfo throws when the package is missing. A package that is present but
            // disabled also counts as not installed.
            installed = packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }

        return installed;
    }

    /**
     * Opens the system's uninstall dialog for each of the apps.
     */
    public static void uninstall(Activity activity, List<AppInfo> apps) {
        for (AppInfo info : apps) {
            // Each intent opens its own confirmation dialog; the loop returns at once without
            // knowing what the user chose.
            activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + info.getPackageName())));
        }
    }

    /**
     * The apps of the list that are no longer installed, as after the system's uninstall dialog.
     */
    public static ArrayList<AppInfo> getUninstalledApps(Context context, List<AppInfo> apps) {
        ArrayList<AppInfo> uninstalled = new ArrayList<>();
        for (AppInfo info : apps) {
            // Uses isAppInstalled, so disabled apps are reported as uninstalled too.
            if (!isAppInstalled(context, info.getPackageName())) {
                uninstalled.add(info);
            }
        }
        return uninstalled;
    }

    /**
     * Startet die App neu
     */
    public static void restartApp(Activity activity) {
        Intent i = new Intent(activity, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(new Bundle());
        // The current activity is finished first. MainActivity is then launched with CLEAR_TOP and
        // NEW_TASK, so activities above an existing MainActivity in its task are cleared.
        activity.finish();
        activity.startActivity(i);
    }
}
