/*
 * Robolectric tests for the duplicate-file screen, which groups files with identical copies and
 * lets the user delete single copies. setUp writes three copies of a.txt and two of b.mp3 in
 * different folders, plus c.txt with the same size as a.txt, then runs the analysis before
 * starting the activity. groups() binds every adapter position, and copies() reads each group's
 * child rows, so tests can delete a copy and then check the files, the header count and Analyzer's
 * duplicate list.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.analysis.Analyzer;

@RunWith(RobolectricTestRunner.class)
public class DuplicatedFilesActivityTest {
    private final List<File> docs = new ArrayList<>(), songs = new ArrayList<>();
    private DuplicatedFilesActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.grantStorage();
        docs.add(TestEnv.write("DupTest/a.txt", 3000, 41));
        docs.add(TestEnv.write("DupTest/x/a.txt", 3000, 41));
        docs.add(TestEnv.write("DupTest/y/a.txt", 3000, 41));
        songs.add(TestEnv.write("DupTest/b.mp3", 2000, 42));
        songs.add(TestEnv.write("DupTest/x/b.mp3", 2000, 42));
        // c.txt has the same size as the a.txt copies but is not grouped with them ("3
        // Documents"), so grouping takes more than size into account.
        TestEnv.write("DupTest/c.txt", 3000, 43);
        TestEnv.runAnalysis();
        activity = Robolectric.buildActivity(DuplicatedFilesActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    @Test
    public void listShowsEachGroupWithItsCopies() {
        List<View> groups = groups();
        assertEquals(2, groups.size());
        assertEquals("3 Documents", text(groups.get(0), R.id.name));
        // The group size adds up all copies: 3 x 3000 = 9000 bytes, and 9000/1024 = 8.79 KB.
        assertEquals("8.79 KB", text(groups.get(0), R.id.size));
        assertEquals(Arrays.asList(".../DupTest/", ".../DupTest/x/", ".../DupTest/y/"), paths(groups.get(0), "a.txt"));
        assertEquals("2 Music", text(groups.get(1), R.id.name));
        assertEquals(Arrays.asList(".../DupTest/", ".../DupTest/x/"), paths(groups.get(1), "b.mp3"));
        // The header counts every copy in every group: 3 + 2 = 5.
        assertEquals("5 duplicate files", text(activity.getWindow().getDecorView(), R.id.size));
    }

    @Test
    public void deletingACopyDeletesItAndAGroupOfOneLeavesTheList() {
        // Deleting one of three copies removes that file and keeps the group with two copies; the
        // header falls from 5 to 4.
        copies(groups().get(0)).get(0).findViewById(R.id.delete).performClick();
        assertEquals(2, existing(docs));
        assertEquals("2 Documents", text(groups().get(0), R.id.name));
        assertEquals(2, copies(groups().get(0)).size());
        assertEquals("4 duplicate files", text(activity.getWindow().getDecorView(), R.id.size));

        // Deleting one of two songs leaves a single copy, so the group is dropped from the list
        // and from Analyzer's duplicateFiles, and the header counts only the two remaining
        // documents.
        copies(groups().get(1)).get(1).findViewById(R.id.delete).performClick();
        assertEquals(1, existing(songs));
        assertEquals(1, groups().size());
        assertEquals(1, Analyzer.getInstance().duplicateFiles.size());
        assertEquals("2 duplicate files", text(activity.getWindow().getDecorView(), R.id.size));
        assertFalse(text(groups().get(0), R.id.name).contains("Music"));
    }

    private List<View> groups() {
        // Advances the main looper by 100 ms so that list updates posted with a short delay also
        // run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<View> rows = new ArrayList<>();
        // Fetches the holder at each adapter position after layout, so each group row is read
        // whether or not its children changed.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    private static List<View> copies(View group) {
        ViewGroup children = group.findViewById(R.id.childrencontainer);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < children.getChildCount(); i++) rows.add(children.getChildAt(i));
        return rows;
    }

    /**
     * Sorts the folder paths because the test does not fix the order of copies within a group;
     * each copy must also show the expected file name.
     */
    private static List<String> paths(View group, String name) {
        List<String> paths = new ArrayList<>();
        for (View copy : copies(group)) {
            assertEquals(name, text(copy, R.id.filename));
            paths.add(text(copy, R.id.path));
        }
        Collections.sort(paths);
        return paths;
    }

    private static int existing(List<File> files) {
        int count = 0;
        for (File file : files) if (file.exists()) count++;
        return count;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
