/*
 * Singleton that runs one storage and app scan on a background AsyncTask and keeps the results in
 * public fields, which the getters combine into cleanable sizes. The worker never writes those
 * fields. It posts every start, finish and progress event as a Message to a Handler bound to the
 * main looper. That handler stores each result in the matching field, updates currentTask and
 * sends a broadcast, so results are written on the main thread in the order they were posted.
 * setContext has to be called before start, because both the broadcasts and the app phase use the
 * stored context. The size getters subtract entries stored in the database ignore lists.
 */
package de.syrolio.washandgo.analysis;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.syrolio.washandgo.database.IgnoredItem;
import de.syrolio.washandgo.database.MyDBManager;
import de.syrolio.washandgo.model.AppInfo;
import de.syrolio.washandgo.model.CacheItem;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.BroadcastHelper;
import de.syrolio.washandgo.utils.FileUtils;
import de.syrolio.washandgo.utils.UserStatsHelper;
import de.priradex.abcore.logging.LogIt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Analyzer
{
    /**
     * Task ids travel as Message.arg1 and as the BroadcastHelper.ARG_TASK extra of the start and
     * finish broadcasts.
     */
    public static final int TASK_NONE = -1;
    public static final int TASK_APPS = 0;
    public static final int TASK_FILES = 1;
    public static final int TASK_CACHE = 2;
    public static final int TASK_WHATSAPP = 5;
    public static final int TASK_GALLERY = 6;
    public static final int TASK_EMPTY_FOLDERS = 7;
    public static final int TASK_PLAY_SERVICES_CACHE = 8;
    public static final int TASK_GOOGLE_MAPS_CACHE = 9;
    public static final int TASK_YOUTUBE_CACHE = 10;
    public static final int TASK_INSTALLATION_FILES = 11;
    public static final int TASK_DUPLICATED_FILES = 12;

    private static Analyzer instance = new Analyzer();
    /**
     * Values of Message.what that the handler switches on.
     */
    private final int HANDLER_MSG_TASK_FINISHED = 0;
    private final int HANDLER_MSG_TASK_STARTED = 1;
    private final int HANDLER_MSG_ALL_TASKS_FINISHED = 2;
    private final int HANDLER_MSG_ALL_TASKS_STARTED = 3;
    private final int HANDLER_MSG_PROGRESS = 4;

    /**
     * The handler replaces each of these fields when the matching task finishes. Until then they
     * hold the empty lists and zero sizes set here.
     */
    public ArrayList<FileInfo> allFiles = new ArrayList<>();
    public ArrayList<AppInfo> allApps = new ArrayList<>();
    public ArrayList<FileInfo> emptyFolders = new ArrayList<>();
    public ArrayList<FileInfo> outdatedWhatsAppFiles = new ArrayList<>();
    public ArrayList<FileInfo> installationFiles = new ArrayList<>();
    public ArrayList<ArrayList<FileInfo>> duplicateFiles = new ArrayList<>();
    public long sizeOfGalleryThumbnails = 0;
    public long sizeOfPlayServiceCache = 0;
    public long sizeOfGoogleMapsCache = 0;
    public long sizeOfYoutubeCache = 0;
    /**
     * Holds the id from the latest task-started message. It is reset to TASK_NONE by both the
     * all-started and the all-finished messages.
     */
    public int currentTask = TASK_NONE;

    MyAsyncTask asyncTask;

    private Context context;
    private Handler mHandler;

    /**
     * Set to true only when a complete run has delivered its all-finished message.
     */
    public boolean isInitialised = false;

    private Analyzer()
    {
        // Binding to the main looper makes handleMessage run on the UI thread, whatever thread
        // posts the message.
        mHandler = new MyHandler(Looper.getMainLooper());
    }

    public static Analyzer getInstance()
    {
        if (instance == null)
        {
            instance = new Analyzer();
        }

        return instance;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void start()
    {
        LogIt.d(this, "start()");

        // A new scan starts only when currentTask is TASK_NONE. That value is set from messages
        // the handler processes later, not by this call.
        if (currentTask == TASK_NONE)
        {
            asyncTask = new MyAsyncTask();
            asyncTask.execute();
        }
    }

    public int getAppsCount()
    {
        return allApps.size();
    }

    public long getUserAppsSize()
    {
        long allSize = 0;

        for (AppInfo info : allApps)
        {
            if (info.getType() == AppInfo.Type.USER)
            {
                allSize += info.getAppSize();
            }
        }

        return allSize;
    }

    /**
     * Counts user apps with no foreground time in the last month whose package name is not on the
     * TYPE_APP_SIZE ignore list. Example: user app A with 0 ms and 50 MB, ignored user app B with
     * 0 ms, and a system app give 50 MB.
     */
    public long getRecommendedUninstallAppsSize(Context context)
    {
        HashMap<String, IgnoredItem> ignoredApps = MyDBManager.getInstance(context).ignoredItemDAO.getAllEntriesMap(IgnoredItem.TYPE_APP_SIZE);

        long allSize = 0;

        for (AppInfo info : allApps)
        {
            if (info.getTimeUsedLastMonth() <= 0 && info.getType() == AppInfo.Type.USER)
            {
                if (!ignoredApps.containsKey(info.getPackageName()))
                {
                    allSize += info.getAppSize();
                }
            }
        }

        return allSize;
    }

    /**
     * Same filter as getRecommendedUninstallAppsSize, but uses the stored context.
     */
    public ArrayList<AppInfo> getRecommendedUninstallApps()
    {
        // Same lookup by package name as in getRecommendedUninstallAppsSize.
        HashMap<String, IgnoredItem> ignoredApps = MyDBManager.getInstance(context).ignoredItemDAO.getAllEntriesMap(IgnoredItem.TYPE_APP_SIZE);

        ArrayList<AppInfo> recommendedApps = new ArrayList<>();

        for (AppInfo info : allApps)
        {
            if (info.getTimeUsedLastMonth() <= 0 && info.getType() == AppInfo.Type.USER)
            {
                if (!ignoredApps.containsKey(info.getPackageName()))
                {
                    recommendedApps.add(info);
                }
            }
        }

        return recommendedApps;
    }

    /**
     * Counts non-ignored user apps per alert level, using the level as the array index. Levels 0,
     * 2 and 2 give {1, 0, 2}. Because the array has three slots, any level outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] getAlertLvls()
    {
        int[] spyApps = new int[]{0, 0, 0};

        HashMap<String, IgnoredItem> ignoredApps = MyDBManager.getInstance(context).ignoredItemDAO.getAllEntriesMap(IgnoredItem.TYPE_APP_ANTI_SPY);

        for (AppInfo info : allApps)
        {
            if (info.getType() == AppInfo.Type.USER)
            {
                if (!ignoredApps.containsKey(info.getPackageName()))
                {
                    spyApps[info.getAlertLvl()]++;
                }
            }
        }

        return spyApps;
    }

    /**
     * This total includes the downloads folder; getTotalCleanableSize leaves it out.
     */
    public long getAllCacheSize(Context context)
    {
        return getCacheSize(context, true);
    }

    /**
     * The downloads folder counts only with withDownloads, and only when it is not ignored.
     */
    private long getCacheSize(Context context, boolean withDownloads)
    {
        // Ignore entries store the cache id as a string key. Parsing the keys into integers lets
        // each category be checked against the CacheItem ids, and repeated keys collapse into one
        // map entry.
        ArrayList<IgnoredItem> ignoredCacheItems = MyDBManager.getInstance(context).ignoredItemDAO.getAllEntries(IgnoredItem.TYPE_CACHE);
        HashMap<Integer, IgnoredItem> ignoredItemsMap = new HashMap<>();

        for (IgnoredItem item : ignoredCacheItems)
        {
            ignoredItemsMap.put(IgnoredItem.parseCacheID(item.key), item);
        }

        long allSize = 0;

        // Each category adds its scan result unless its id is ignored. Gallery, Maps, Play
        // Services and YouTube use stored sizes, while WhatsApp, empty folders and installation
        // files are summed from their lists.
        if (!ignoredItemsMap.containsKey(CacheItem.ID_GALLERY))
        {
            allSize += sizeOfGalleryThumbnails;
        }

        if (!ignoredItemsMap.containsKey(CacheItem.ID_WHATSAPP))
        {
            allSize += getSizeOfOutdatedWhatsappFiles();
        }

        if (!ignoredItemsMap.containsKey(CacheItem.ID_GOOGLE_MAPS))
        {
            allSize += sizeOfGoogleMapsCache;
        }

        if (!ignoredItemsMap.containsKey(CacheItem.ID_PLAY_SERVICES))
        {
            allSize += sizeOfPlayServiceCache;
        }

        if (!ignoredItemsMap.containsKey(CacheItem.ID_YOUTUBE))
        {
            allSize += getSizeOfYoutubeCache();
        }

        if (!ignoredItemsMap.containsKey(CacheItem.ID_EMPTY_FOLDERS))
        {
            allSize += getSizeOfEmptyFolders();
        }

        if (!ignoredItemsMap.containsKey(CacheItem.ID_INSTALL))
        {
            allSize += getSizeOfInstallationFiles();
        }

        if (withDownloads && !ignoredItemsMap.containsKey(CacheItem.ID_DOWNLOAD))
        {
            // The downloads folder is measured at call time instead of being taken from the scan.
            allSize += FileUtils.sizeOfDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        }

        return allSize;
    }

    /**
     * Sums three parts: uninstall candidates (only when usage stats are available and permitted),
     * non-ignored files, and cache categories without the downloads folder.
     */
    public long getTotalCleanableSize(Context context)
    {
        long totalSize = 0;

        // The uninstall term is added only when usage stats exist on this device and no permission
        // is still needed, since the filter depends on last-month foreground time.
        if (UserStatsHelper.hasUStatsAbility() && !UserStatsHelper.needsUStatsPermission(context))
        {
            totalSize += getRecommendedUninstallAppsSize(context);
        }

        totalSize += getRecommendedFileRemoveSize(context);
        // Passing false leaves the downloads folder out of the cache part.
        totalSize += getCacheSize(context, false);

        return totalSize;
    }

    public long getRecommendedFileRemoveSize(Context context)
    {
        // Files are matched against the TYPE_FILE ignore list by their path.
        HashMap<String, IgnoredItem> ignoredFiles = MyDBManager.getInstance(context).ignoredItemDAO.getAllEntriesMap(IgnoredItem.TYPE_FILE);
        long allSize = 0;

        for (FileInfo info : allFiles)
        {
            if (!ignoredFiles.containsKey(info.getPath()))
            {
                allSize += info.getFileSize();
            }
        }

        return allSize;
    }

    public long getSizeOfWhatsAppFiles(Context context)
    {
        // Measures the WhatsApp Media folder under external storage at call time; no scan result
        // is involved.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/";
        return FileUtils.sizeOfDirectory(new File(path));
    }

    public long getGalleryThumbnailSize()
    {
        return sizeOfGalleryThumbnails;
    }

    public long getSizeOfOutdatedWhatsappFiles()
    {
        long allSize = 0;

        for (FileInfo info : outdatedWhatsAppFiles)
        {
            allSize += info.getFileSize();
        }

        return allSize;
    }

    public long getSizeOfEmptyFolders()
    {
        // Each empty folder counts as a fixed 4096 bytes, so 3 folders give 12288.
        long allSize = emptyFolders.size();

        allSize *= 4096;

        return allSize;
    }

    public long getSizeOfPlayServicesCache()
    {
        return sizeOfPlayServiceCache;
    }

    public long getSizeOfGoogleMapsCache()
    {
        return sizeOfGoogleMapsCache;
    }

    public long getSizeOfYoutubeCache()
    {
        return sizeOfYoutubeCache;
    }

    public long getSizeOfInstallationFiles()
    {
        long allSize = 0;

        for (FileInfo info : installationFiles)
        {
            allSize += info.getFileSize();
        }

        return allSize;
    }

    /**
     * Runs on the main looper and is the only place in this class where the worker's results are
     * written into the fields.
     */
    private class MyHandler extends Handler
    {
        public MyHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_MSG_ALL_TASKS_STARTED:
                {
                    // A new run clears any task id left from before; the next task-started message
                    // sets it again.
                    currentTask = TASK_NONE;
                    LogIt.d(this, "all Tasks started");
                    BroadcastHelper.broadcast(context, BroadcastHelper.ALL_TASKS_STARTED);
                    break;
                }

                case HANDLER_MSG_ALL_TASKS_FINISHED:
                {
                    currentTask = TASK_NONE;
                    LogIt.d(this, "all Tasks Done");
                    // After this, the result fields hold data from a complete run.
                    isInitialised = true;
                    BroadcastHelper.broadcast(context, BroadcastHelper.ALL_TASKS_FINISHED);
                    break;
                }
                case HANDLER_MSG_TASK_STARTED:
                {
                    // currentTask follows the most recently started task until the next start or
                    // the all-finished message.
                    currentTask = msg.arg1;

                    Bundle b = new Bundle();
                    b.putInt(BroadcastHelper.ARG_TASK, msg.arg1);
                    BroadcastHelper.broadcast(context, BroadcastHelper.TASK_STARTED, b);
                    break;
                }
                case HANDLER_MSG_TASK_FINISHED:
                {
                    // The file tasks carry lists and the size tasks carry a boxed Long, which the
                    // (long) casts unbox. TASK_CACHE has no case here, so its Integer 0 is never
                    // cast and only the broadcast goes out.
                    switch (msg.arg1)
                    {
                        case TASK_APPS:
                        {
                            allApps = (ArrayList<AppInfo>) msg.obj;

                            Iterator<AppInfo> iterator = allApps.iterator();

                            // this app itself is not listed
                            while (iterator.hasNext())
                            {
                                AppInfo app = iterator.next();

                                // Removes the first entry with this package name and stops; a
                                // second entry with the same name would stay.
                                if (app.getPackageName().equals("de.syrolio.washandgo"))
                                {
                                    iterator.remove();
                                    break;
                                }
                            }

                            break;
                        }
                        case TASK_FILES:
                            allFiles = (ArrayList<FileInfo>) msg.obj;
                            break;
                        case TASK_EMPTY_FOLDERS:
                            emptyFolders = (ArrayList<FileInfo>) msg.obj;
                            break;
                        case TASK_WHATSAPP:
                            outdatedWhatsAppFiles = (ArrayList<FileInfo>) msg.obj;
                            break;
                        case TASK_GALLERY:
                            sizeOfGalleryThumbnails = (long) msg.obj;
                            break;
                        case TASK_PLAY_SERVICES_CACHE:
                            sizeOfPlayServiceCache = (long) msg.obj;
                            break;
                        case TASK_GOOGLE_MAPS_CACHE:
                            sizeOfGoogleMapsCache = (long) msg.obj;
                            break;
                        case TASK_YOUTUBE_CACHE:
                            sizeOfYoutubeCache = (long) msg.obj;
                            break;
                        case TASK_INSTALLATION_FILES:
                            installationFiles = (ArrayList<FileInfo>) msg.obj;
                            break;
                        case TASK_DUPLICATED_FILES:
                            duplicateFiles = (ArrayList<ArrayList<FileInfo>>) msg.obj;
                            break;
                    }

                    // A finished broadcast goes out for every task id, including ids such as
                    // TASK_CACHE that store nothing.
                    Bundle b = new Bundle();
                    b.putInt(BroadcastHelper.ARG_TASK, msg.arg1);
                    BroadcastHelper.broadcast(context, BroadcastHelper.TASK_FINISHED, b);

                    break;
                }
                case HANDLER_MSG_PROGRESS:
                {
                    Bundle b = new Bundle();
                    b.putInt(BroadcastHelper.ARG_PROGRESS, msg.arg1);
                    BroadcastHelper.broadcast(context, BroadcastHelper.PROGRESS, b);
                    break;
                }
            }
        }
    }

    /**
     * The files phase, which runs first, starts at 0 with a width of 20. The apps phase follows
     * from 20 with a width of 70, reaching up to 90, and the run ends by reporting 100.
     */
    public interface ProgressListener
    {
        int PROGRESS_START_APPS = 20;
        int PROGRESS_START_FILES = 0;
        int PROGRESS_MAX_APPS = 70;
        int PROGRESS_MAX_FILES = 20;

        void onProgress(int progress);
    }


    /**
     * Runs the whole scan on a background thread. Each on* helper only wraps its data in a
     * Message, so shared state changes only in MyHandler.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> implements ProgressListener
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            // The all-started message comes first so the handler resets currentTask before any
            // task-started message arrives. Messages sent without delay to one handler are handled
            // in the order they were sent.
            onAllStarted();

            onTaskStarted(TASK_FILES);

            // A single file pass yields seven results: the file list, empty folders, three cache
            // sizes, outdated WhatsApp files and installation files. Each is delivered under its
            // own task id.
            FileAnalyzer analyzer = new FileAnalyzer(this);
            analyzer.run();
            onTaskFinished(TASK_FILES, analyzer.getAllFiles());
            onTaskFinished(TASK_EMPTY_FOLDERS, analyzer.getEmptyFolders());
            // The handler unboxes these sizes with (long), so they must arrive as Long objects.
            onTaskFinished(TASK_PLAY_SERVICES_CACHE, analyzer.sizeOfPlayServicesCache);
            onTaskFinished(TASK_GOOGLE_MAPS_CACHE, analyzer.sizeOfGoogleMapsCache);
            onTaskFinished(TASK_WHATSAPP, analyzer.outDatedWhatsAppFiles);
            onTaskFinished(TASK_YOUTUBE_CACHE, analyzer.sizeOfYoutubeCache);
            onTaskFinished(TASK_INSTALLATION_FILES, analyzer.installationFiles);

            onTaskStarted(TASK_DUPLICATED_FILES);
            // Duplicate detection reuses the file list from the same pass instead of scanning
            // again.
            onTaskFinished(TASK_DUPLICATED_FILES, DuplicateAnalyzer.findDuplicates(analyzer.getAllFiles()));

            onTaskStarted(TASK_CACHE);
            // The gallery size goes out under TASK_GALLERY inside the TASK_CACHE start and finish
            // pair; TASK_GALLERY itself never gets a task-started message.
            onTaskFinished(TASK_GALLERY, FileUtils.sizeOfDirectory(new File(FileUtils.PATH_TO_GALLERY_THUMBNAILS)));
            onTaskFinished(TASK_CACHE, 0);

            onTaskStarted(TASK_APPS);
            // Uses the context from setContext; the app phase reports progress from 20 up to 90
            // through this task.
            AppAnalyzer appAnalyzer = new AppAnalyzer(context, this);

            appAnalyzer.run();
            onTaskFinished(TASK_APPS, appAnalyzer.getAllApps());

            onAllFinished();
            // The final 100 is queued after the all-finished message, so its progress broadcast
            // follows ALL_TASKS_FINISHED.
            onProgress(100);

            return null;
        }

        private void onTaskFinished(int task, Object object)
        {
            // The task id goes in arg1, arg2 is unused and set to 0, and the result goes in obj.
            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MSG_TASK_FINISHED, task, 0, object));
        }

        private void onTaskStarted(int task)
        {
            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MSG_TASK_STARTED, task, 0));
        }

        private void onAllFinished()
        {
            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MSG_ALL_TASKS_FINISHED));
        }

        private void onAllStarted()
        {
            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MSG_ALL_TASKS_STARTED));
        }

        @Override
        public void onProgress(int progress)
        {
            mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MSG_PROGRESS, progress, 0));
        }
    }
}
