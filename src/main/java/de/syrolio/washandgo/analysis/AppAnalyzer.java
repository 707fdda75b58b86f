/*
 * Builds an AppInfo for each installed application, then fills in sizes and last-month usage,
 * reporting progress to the listener within the apps range starting at 20. run first lists the
 * packages and records each one's index in appMap, so size callbacks and usage entries can find
 * their AppInfo by package name. Below Android O it then requests sizes through a reflectively
 * found getPackageSizeInfo and blocks until every request is answered. From Lollipop on it adds up
 * the weekly usage stats for the last month. Building the list and collecting sizes each take half
 * of the 70-point width.
 */
package de.syrolio.washandgo.analysis;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.support.annotation.RequiresApi;

import de.syrolio.washandgo.model.AppInfo;
import de.priradex.abcore.logging.LogIt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AppAnalyzer
{
    Context context;
    /**
     * Filled only by run; index i matches the value stored for that package in appMap.
     */
    final ArrayList<AppInfo> allApps = new ArrayList<>();
    HashMap<String, Integer> appMap = new HashMap<>();
    private final PackageManager pm;
    /**
     * Below Lollipop this stays 0, so progress stays at 20 for the whole app phase.
     */
    double progressPerAppStep = 0;
    double currentProgress = 0;

    Analyzer.ProgressListener progressListener;

    public AppAnalyzer(Context context, Analyzer.ProgressListener listener)
    {
        this.context = context;
        this.progressListener = listener;
        pm = context.getPackageManager();
    }

    protected void run()
    {
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Half the 70-point width split over the apps. With 140 apps each step is 0.25, so
            // building adds 35 and sizes add another 35, ending at 90.
            progressPerAppStep = ((double) Analyzer.ProgressListener.PROGRESS_MAX_APPS / packages.size()) / 2;
        }

        for (int i = 0; i < packages.size(); ++i)
        {
            ApplicationInfo applicationInfo = packages.get(i);

            AppInfo info = new AppInfo(applicationInfo, pm);
            allApps.add(info);

            // The index matches the position in allApps because both are appended in the same
            // loop.
            appMap.put(info.getPackageName(), i);

            currentProgress += progressPerAppStep;
            // The cast truncates; 20 plus 0.75 is reported as 20.
            progressListener.onProgress((int) (currentProgress + Analyzer.ProgressListener.PROGRESS_START_APPS));
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            parsePackageSizeData();
        }
        else
        {
            // Advances the counter by the half the skipped size step would have added, but does
            // not report it.
            currentProgress += progressPerAppStep * packages.size();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            parseUserData();
        }
    }

    private void parsePackageSizeData()
    {
        Method getPackageSizeInfoMethod = null;

        try
        {
            // The method is looked up on the PackageManager's runtime class. If it is missing, the
            // latch count is 0, the loop sends no requests and await returns at once.
            getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        }
        catch (NoSuchMethodException e)
        {
            LogIt.e(this, e.toString());
        }

        // One count per app whose size is asked for. await returns once every callback, or the
        // failed call in its place, has counted down.
        final CountDownLatch latch = new CountDownLatch(getPackageSizeInfoMethod == null ? 0 : allApps.size());

        for (AppInfo info : allApps)
        {
            if (getPackageSizeInfoMethod != null)
            {
                try
                {
                    getPackageSizeInfoMethod.invoke(pm, info.getPackageName(), new IPackageStatsObserver.Stub()
                    {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                        {
                            // Callbacks find their app by package name. An unknown name updates
                            // nothing but still advances progress and counts down.
                            Integer index = appMap.get(pStats.packageName);

                            if (index != null)
                            {
                                AppInfo app = allApps.get(index);

                                // App size is data plus code, so 10 MB of data and 5 MB of code
                                // give 15 MB; the cache size is stored separately.
                                app.setAppSize(pStats.dataSize + pStats.codeSize);
                                app.setCacheSize(pStats.cacheSize);
                            }

                            // Callbacks can arrive on several binder threads at once.
                            synchronized (AppAnalyzer.this)
                            {
                                currentProgress += progressPerAppStep;
                                progressListener.onProgress((int) (currentProgress + Analyzer.ProgressListener.PROGRESS_START_APPS));
                            }
                            latch.countDown();
                        }
                    });
                }
                catch (Exception e)
                {
                    LogIt.e(this, e.toString());
                    latch.countDown();
                }
            }
        }

        try
        {
            // Blocks the calling thread until every request has counted down. An interrupt is
            // logged and the method returns early.
            latch.await();
        }
        catch (InterruptedException e)
        {
            LogIt.e(this, e.toString());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void parseUserData()
    {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        // The window runs from one month and one hour before now up to now. At 10:00 on the 15th,
        // it starts at 09:00 on the 15th of the previous month.
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();

        calendar.add(Calendar.MONTH, -1);
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = calendar.getTimeInMillis();

        // Weekly buckets can return several entries per package, so foreground times are added
        // together instead of replaced.
        List<UsageStats> list = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, startTime, endTime);

        for (UsageStats stat : list)
        {
            try
            {
                String packageName = stat.getPackageName();
                // A package missing from appMap makes get return null. Unboxing that null throws,
                // and the catch below skips the entry.
                AppInfo info = allApps.get(appMap.get(packageName));

                long totalTimeInForeground = stat.getTotalTimeInForeground();
                info.setTimeUsedLastMonth(info.getTimeUsedLastMonth() + totalTimeInForeground);

                // Only a bucket with foreground time and a last use inside the window sets the
                // date, and each such bucket overwrites the date set by an earlier one.
                if (stat.getTotalTimeInForeground() > 0 && stat.getLastTimeUsed() > startTime)
                {
                    info.setLastUsedDate(stat.getLastTimeUsed());
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Returns the list itself, not a copy; Analyzer keeps it and later removes its own package
     * from it.
     */
    public ArrayList<AppInfo> getAllApps()
    {
        return allApps;
    }
}
