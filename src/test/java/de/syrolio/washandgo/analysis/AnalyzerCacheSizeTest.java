/*
 * Builds a storage tree through TestEnv with a known number of bytes in each cache category, runs
 * the analysis once in setUp, and then checks Analyzer's cache total and its total cleanable size.
 * The tests switch entries in IgnoredItemDAO on and off and read the sums again without running
 * the analysis again, so ignored entries are applied whenever the sums are read. tearDown removes
 * the tree, so each test starts from the same files.
 */
package de.syrolio.washandgo.analysis;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.database.IgnoredItem;
import de.syrolio.washandgo.database.IgnoredItemDAO;
import de.syrolio.washandgo.database.MyDBManager;
import de.syrolio.washandgo.model.CacheItem;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerCacheSizeTest {
    /**
     * One day in milliseconds, used to age a file.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** Bytes the test puts in each category, indexed by CacheItem.ID_*; two empty folders count 2 * 4096. */
    private static final long[] SIZES = {3000, 5000, 2 * 4096, 1100, 1200, 1300, 6000, 7000};
    /**
     * The sum of SIZES: 3000 + 5000 + 8192 + 1100 + 1200 + 1300 + 6000 + 7000 = 32792.
     */
    private static final long ALL = 32792;
    private final Context context = RuntimeEnvironment.getApplication();
    private File apk;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.grantStorage();
        // Downloads, as on the device, under /storage/emulated/0.
        ShadowEnvironment.setExternalStoragePublicDirectory(TestEnv.ROOT.toPath());
        TestEnv.folder("Download");
        // Thumbnail cache, SIZES[0] = 3000.
        TestEnv.write("DCIM/.thumbnails/t.jpg", 3000, 1);
        // Aged by 40 days; only this old video counts toward SIZES[1] = 5000.
        TestEnv.write("WhatsApp/Media/WhatsApp Video/Sent/old.mp4", 5000, 2)
                .setLastModified(System.currentTimeMillis() - 40 * DAY);
        // The recent 900-byte video is not counted, as SIZES[1] shows.
        TestEnv.write("WhatsApp/Media/WhatsApp Video/Sent/new.mp4", 900, 3);
        // Two empty folders give 2 * 4096. SizeTest/deeper holds only an empty folder, yet the
        // expected size shows it is not counted.
        TestEnv.folder("SizeTest/empty");
        TestEnv.folder("SizeTest/deeper/empty");
        // These three app-data files match SIZES[3], SIZES[4] and SIZES[5].
        TestEnv.write("Android/data/com.google.android.gms/files/p.bin", 1100, 4);
        TestEnv.write("Android/data/com.google.android.apps.maps/cache/m.bin", 1200, 5);
        TestEnv.write("Android/data/com.google.android.youtube/cache/y.bin", 1300, 6);
        // The .apk is counted in the cache sum as SIZES[6] and as a file in the cleanable total;
        // its path is kept so it can be ignored by path.
        apk = TestEnv.write("SizeTest/app.apk", 6000, 7);
        TestEnv.write("Download/d.pdf", 7000, 8);
        // The analysis runs once here; every assertion below reads its stored results.
        TestEnv.runAnalysis();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    @Test
    public void cacheSizeAddsEveryCategoryAndLeavesOutIgnoredOnes() {
        IgnoredItemDAO ignored = MyDBManager.getInstance(context).ignoredItemDAO;
        assertEquals(2 * 4096, Analyzer.getInstance().getSizeOfEmptyFolders());
        assertEquals(ALL, Analyzer.getInstance().getAllCacheSize(context));
        // Assumes the IDs from ID_GALLERY to ID_DOWNLOAD index SIZES from 0 to 7. Each category is
        // ignored alone and then restored; for example, ignoring id 2 gives 32792 - 8192 = 24600.
        for (int id = CacheItem.ID_GALLERY; id <= CacheItem.ID_DOWNLOAD; id++) {
            ignored.updateEntry(IgnoredItem.getCacheKey(id), IgnoredItem.TYPE_CACHE, true);
            assertEquals("ignoring cache " + id, ALL - SIZES[id], Analyzer.getInstance().getAllCacheSize(context));
            ignored.updateEntry(IgnoredItem.getCacheKey(id), IgnoredItem.TYPE_CACHE, false);
        }
    }

    @Test
    public void totalCountsFilesAndCacheButTheDownloadsOnce() {
        // Files: the .apk and the download; the cache adds the download again, which the total takes off.
        assertEquals(6000 + 7000 + ALL - 7000, Analyzer.getInstance().getTotalCleanableSize(context));
        // Ignoring the .apk as a file drops its 6000 bytes: 7000 + 32792 - 7000 = 32792.
        MyDBManager.getInstance(context).ignoredItemDAO.updateEntry(apk.getPath(), IgnoredItem.TYPE_FILE, true);
        assertEquals(7000 + ALL - 7000, Analyzer.getInstance().getTotalCleanableSize(context));
        // With the downloads cache ignored, it is neither added nor taken off.
        MyDBManager.getInstance(context).ignoredItemDAO.updateEntry(IgnoredItem.getCacheKey(CacheItem.ID_DOWNLOAD), IgnoredItem.TYPE_CACHE, true);
        assertEquals(7000 + ALL - 7000, Analyzer.getInstance().getTotalCleanableSize(context));
    }
}
