/*
 * Tests FileUtils.zip and FileUtils.sizeToString. files writes real files under a TemporaryFolder,
 * each holding its own path as UTF-8, and wraps them in FileInfo; entries lists the entry names of
 * the written archive. zip gets a context, the files, a flag, an output path, a listener that
 * appends each reported value to progress, and an AtomicBoolean; the tests show it returns the
 * archive's path, or null when a file is missing.
 */
package de.syrolio.washandgo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import de.syrolio.washandgo.model.FileInfo;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the values the listener reports, in the order they were reported.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final ProgressListener listener = new ProgressListener() {
        @Override
        public void onProgress(int p) {
            progress.add(p);
        }
    };

    @Test
    public void zipNumbersRepeatedNamesBeforeTheLastEndingAndGivesUnknownTypesNoFolder() throws Exception {
        // Three files share the name a.b.jpg in different folders; notes.dat has an ending with no
        // type folder.
        ArrayList<FileInfo> files = files("x/a.b.jpg", "y/a.b.jpg", "z/a.b.jpg", "notes.dat");
        String zip = FileUtils.zip(RuntimeEnvironment.getApplication(), files, false, tmp.getRoot() + "/out", listener, new AtomicBoolean(false));

        // Each jpg goes into Images/. A repeated name gets _1, _2 inserted before the last dot
        // only, not before ".b". The unknown type gets a bare leading slash.
        assertEquals(Arrays.asList("Images/a.b.jpg", "Images/a.b_1.jpg", "Images/a.b_2.jpg", "/notes.dat"), entries(zip));
        // One progress value per file, counting up from 0: four files give 0 to 3.
        assertEquals(Arrays.asList(0, 1, 2, 3), progress);
    }

    @Test
    public void zipStopsAfterTheCurrentFileWhenInterrupted() throws Exception {
        // The flag is already true, yet a.pdf is still written, so the flag stops the loop only
        // after a file is done.
        String zip = FileUtils.zip(RuntimeEnvironment.getApplication(), files("a.pdf", "b.pdf"), false, tmp.getRoot().getPath(), listener, new AtomicBoolean(true));

        assertEquals(Collections.singletonList("Documents/a.pdf"), entries(zip));
    }

    @Test
    public void zipGivesNullWhenAFileIsMissing() throws Exception {
        ArrayList<FileInfo> files = files("a.pdf");
        // A FileInfo for a file that was never created.
        files.add(new FileInfo(new File(tmp.getRoot(), "gone.pdf")));

        // A single missing file makes the whole call return null, even though a.pdf exists.
        assertNull(FileUtils.zip(RuntimeEnvironment.getApplication(), files, false, tmp.getRoot().getPath(), listener, new AtomicBoolean(false)));
    }

    @Test
    public void sizeToStringSwitchesUnitAtEightTenthsOfTheNext() {
        // The switch point is 0.8 of the next unit: 0.8 × 1024 = 819.2, so 819 stays in bytes and
        // 820 becomes 820 / 1024 = 0.80 KB.
        assertEquals("819 Byte", FileUtils.sizeToString(819));
        assertEquals("0.80 KB", FileUtils.sizeToString(820));
        // 838860 / 1024 = 819.199…, which shows with two decimals as 819.20 KB; 838861 passes 0.8
        // × 1024² = 838860.8.
        assertEquals("819.20 KB", FileUtils.sizeToString(838860));
        assertEquals("0.80 MB", FileUtils.sizeToString(838861));
        assertEquals("819.20 MB", FileUtils.sizeToString(858993459));
        assertEquals("0.80 GB", FileUtils.sizeToString(858993460));
        // GB is the largest unit, so 5 × 1024⁴ bytes shows as 5120.00 GB.
        assertEquals("5120.00 GB", FileUtils.sizeToString(5 * 1024d * 1024 * 1024 * 1024));
    }

    private ArrayList<FileInfo> files(String... paths) throws Exception {
        ArrayList<FileInfo> files = new ArrayList<>();
        for (String path : paths) {
            File file = new File(tmp.getRoot(), path);
            // Creates parent folders for paths such as x/a.b.jpg.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(path.getBytes("UTF-8"));
            }
            files.add(new FileInfo(file));
        }
        return files;
    }

    private static List<String> entries(String zipFile) throws Exception {
        List<String> names = new ArrayList<>();
        // try-with-resources closes the archive once its names are read.
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
        }
        return names;
    }
}
