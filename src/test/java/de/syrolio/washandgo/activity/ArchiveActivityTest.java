/*
 * Robolectric tests for the archive list, which shows zip archives recorded in the database. setUp
 * writes two zip files under the test root, registers each as a FileArchive row and then starts
 * the activity, so the list loads both entries. Tests press the per-row delete and long-press
 * actions and check the file system, the database and the share intent.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.database.FileArchive;
import de.syrolio.washandgo.database.MyDBManager;

@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {
    private File first, second;
    private ArchiveActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // first is registered before second, and the list shows them in that order, so first sits
        // at adapter position 0.
        first = archive("ArchiveTest/first.zip", 10);
        second = archive("ArchiveTest/second.zip", 20);
        activity = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    @Test
    public void deleteRemovesZipEntryAndRow() {
        assertEquals(2, list.getAdapter().getItemCount());
        // Deleting removes the zip from disk, the row from the adapter and the entry from the
        // archive table; idling runs the update that the delete posts.
        row(0).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, MyDBManager.getInstance(activity).archiveDAO.getAllEntries().size());

        // The row that moved up deletes its own archive.
        row(0).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.exists());
        assertTrue(MyDBManager.getInstance(activity).archiveDAO.getAllEntries().isEmpty());
        // With no entries left, the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void longPressSharesTheZipAsContentUri() {
        // The path is shown relative to the storage root, with a leading slash.
        assertEquals("/ArchiveTest/second.zip", ((TextView) row(1).findViewById(R.id.path)).getText().toString());
        row(1).performLongClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is built from the fileprovider authority, a "root" segment and the file's
        // absolute path, and the read-grant flag lets the receiving app open it.
        assertEquals("content://de.syrolio.washandgo.fileprovider/root" + second.getPath(), uri.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The row on screen at the position, laid out by the list. */
    private View row(int position) {
        // Lays the list out at 480x800 so both rows have view holders;
        // findViewHolderForAdapterPosition gives null for a position that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Writes a file of the given size and records it as an archive with its path, modification
     * time and a file count of 1, which is what the activity reads when it starts.
     */
    private static File archive(String path, int size) throws Exception {
        File zip = TestEnv.write(path, size, 0);
        FileArchive archive = new FileArchive();
        archive.path = zip.getPath();
        archive.date = zip.lastModified();
        archive.files = 1;
        MyDBManager.getInstance(RuntimeEnvironment.getApplication()).archiveDAO.createEntry(archive);
        return zip;
    }
}
