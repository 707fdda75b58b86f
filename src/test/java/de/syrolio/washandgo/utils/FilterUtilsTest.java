/*
 * Tests FilterUtils.applyFileFilter. A file passes only when a checked box is keyed by its ending,
 * and the result is ordered by a FileAdapter sort mode. file writes a file of the given size under
 * a TemporaryFolder and sets its modification time back by whole days, so size, age and name each
 * give a different order.
 */
package de.syrolio.washandgo.utils;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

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
import java.util.HashMap;
import java.util.List;

import de.syrolio.washandgo.adapter.FileAdapter;
import de.syrolio.washandgo.model.FileInfo;

@RunWith(RobolectricTestRunner.class)
public class FilterUtilsTest {
    /**
     * A long, so days * DAY in file is computed in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileFilterKeepsCheckedEndingsAndSortsBySizeAgeOrName() throws Exception {
        ArrayList<FileInfo> files = new ArrayList<>();
        // Sizes and ages: c 200 bytes, 0 days; a 300, 2; b 100, 5; d 900, 9; e 900, 9.
        files.add(file("c.mp3", 200, 0));
        files.add(file("a.jpg", 300, 2));
        files.add(file("b.pdf", 100, 5));
        files.add(file("d.mp4", 900, 9));
        files.add(file("e.apk", 900, 9));
        HashMap<String, CheckBox> boxes = new HashMap<>();
        boxes.put("mp3", box(true));
        boxes.put("jpg", box(true));
        boxes.put("pdf", box(true));
        // mp4 is unchecked and apk has no box, so d.mp4 and e.apk are dropped.
        boxes.put("mp4", box(false));

        // Size, largest first: a 300, c 200, b 100.
        assertEquals(Arrays.asList("a.jpg", "c.mp3", "b.pdf"), names(FilterUtils.applyFileFilter(files, boxes, FileAdapter.SORT_BY_SIZE)));
        // Age, oldest first: b 5 days, a 2, c 0.
        assertEquals(Arrays.asList("b.pdf", "a.jpg", "c.mp3"), names(FilterUtils.applyFileFilter(files, boxes, FileAdapter.SORT_BY_AGE)));
        // Name, in ascending order.
        assertEquals(Arrays.asList("a.jpg", "b.pdf", "c.mp3"), names(FilterUtils.applyFileFilter(files, boxes, FileAdapter.SORT_BY_NAME)));
        // An unknown mode keeps the order the files came in.
        assertEquals(Arrays.asList("c.mp3", "a.jpg", "b.pdf"), names(FilterUtils.applyFileFilter(files, boxes, 7)));
    }

    private FileInfo file(String name, int size, int days) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The extra 1000 ms puts even a 0-day file one second before now.
        file.setLastModified(System.currentTimeMillis() - days * DAY - 1000);
        return new FileInfo(file);
    }

    private static CheckBox box(boolean checked) {
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        box.setChecked(checked);
        return box;
    }

    private static List<String> names(List<FileInfo> files) {
        List<String> names = new ArrayList<>();
        for (FileInfo file : files) names.add(file.getFileName());
        return names;
    }
}
