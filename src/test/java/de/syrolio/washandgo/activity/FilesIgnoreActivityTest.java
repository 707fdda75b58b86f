/*
 * Drives the ignore-list screen under Robolectric: it creates a file and a folder on storage, adds
 * both through the floating button's picker, and then checks the stored entries of type file
 * against the rows the adapter shows. The test starts from a state that TestEnv resets and cleans
 * up again afterwards. The two helpers create and bind rows by hand, so the list never needs a
 * layout pass.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.database.IgnoredItem;
import de.syrolio.washandgo.database.MyDBManager;

@RunWith(RobolectricTestRunner.class)
public class FilesIgnoreActivityTest {

    @Before
    public void setUp() {
        TestEnv.reset();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    @Test
    public void addsAChosenFileAndFolderAndRemovesOneWhenChecked() throws Exception {
        TestEnv.write("IgnoreTest/keep.pdf", 100, 1);
        TestEnv.folder("IgnoreTest/sub");
        FilesIgnoreActivity activity = Robolectric.buildActivity(FilesIgnoreActivity.class).setup().get();
        // Makes Robolectric throw when a started activity cannot be resolved from the manifest, so
        // the picker launches are checked too.
        shadowOf(activity.getApplication()).checkActivities(true);
        RecyclerView list = activity.findViewById(R.id.list);

        // The picker opens at storage's root and lists folders, then files.
        activity.findViewById(R.id.fab).performClick();
        assertEquals("[.., sub/, keep.pdf]", TestEnv.pick(activity, "IgnoreTest/", "keep.pdf").get(1));
        activity.findViewById(R.id.fab).performClick();
        TestEnv.pick(activity, "IgnoreTest/", "sub/", null);
        activity.findViewById(R.id.fab).performClick();
        // There are three passes, yet only two entries are expected below; this pass names no item
        // to choose, so it must add nothing.
        TestEnv.pick(activity, "IgnoreTest/");

        assertEquals(2, MyDBManager.getInstance(activity).ignoredItemDAO.getAllEntries(IgnoredItem.TYPE_FILE).size());
        assertEquals(Arrays.asList("keep.pdf /IgnoreTest/keep.pdf", "sub /IgnoreTest/sub"), Arrays.asList(row(list, 0), row(list, 1)));

        // Ticking the checkbox on the first row, keep.pdf, must remove it from the database and
        // from the adapter, so both counts drop from 2 to 1.
        bound(list, 0).findViewById(R.id.checkbox).performClick();
        assertEquals(1, MyDBManager.getInstance(activity).ignoredItemDAO.getAllEntries(IgnoredItem.TYPE_FILE).size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Creates a fresh holder of view type 0 and binds it to the position, which reads a row
     * without any layout of the RecyclerView.
     */
    private static View bound(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Joins name and path with one space, for example "keep.pdf /IgnoreTest/keep.pdf" for the
     * first row.
     */
    private static String row(RecyclerView list, int position) {
        View row = bound(list, position);
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.path)).getText();
    }
}
