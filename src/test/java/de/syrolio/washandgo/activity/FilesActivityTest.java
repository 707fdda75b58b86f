/*
 * Robolectric tests for the file browser: listing, type filter, sort modes, opening a file,
 * selection with delete, the ignore context menu and zip archiving, with its dialogs, folder
 * picker and archive list. setUp writes four files of distinct sizes and ages under FilesTest,
 * creates the default archive folder and runs the analysis before starting the activity. rows()
 * binds every adapter position into a fresh holder and keeps only the rows for these four files,
 * so assertions do not depend on layout. Dialogs are reached by fragment tag, and archiving runs
 * until awaitArchived sees the done status.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.database.IgnoredItem;
import de.syrolio.washandgo.database.MyDBManager;
import de.syrolio.washandgo.model.FileInfo;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private File bigImage, doc, song, smallImage;
    private FilesActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.grantStorage();
        // Robolectric creates no provider of the manifest by itself; the device makes this one at start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The archive dialog offers this folder as the default destination, and the archived zip
        // lands in it.
        TestEnv.folder("WashAndGo/archives");
        bigImage = TestEnv.write("FilesTest/Download/b.jpg", 3000, 1);
        doc = TestEnv.write("FilesTest/Documents/c.pdf", 2000, 2);
        song = TestEnv.write("FilesTest/Music/a.mp3", 1000, 3);
        smallImage = TestEnv.write("FilesTest/DCIM/b.jpg", 500, 4);
        // doc is 10 days old and song 1 day old, so the two files differ in age as well as in size
        // when sort modes are compared.
        doc.setLastModified(System.currentTimeMillis() - 10 * DAY);
        song.setLastModified(System.currentTimeMillis() - DAY);
        TestEnv.runAnalysis();
        activity = Robolectric.buildActivity(FilesActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    @Test
    public void listShowsFiltersSortsAndOpensAFile() {
        // The default order is by size, largest first: 3000, 2000, 1000, 500 bytes.
        assertEquals(Arrays.asList("b.jpg", "c.pdf", "a.mp3", "b.jpg"), names());
        assertEquals("/FilesTest/DCIM/b.jpg", text(rows().get(3), R.id.path));

        rows().get(0).findViewById(R.id.icon).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // Opening a file sends a content URI, not a file path, with the MIME type taken from the
        // .jpg extension.
        assertEquals("image/jpeg", view.getType());

        // The image filter acts as a toggle: clicking it hides both b.jpg rows.
        activity.findViewById(R.id.filter_images).performClick();
        assertEquals(Arrays.asList("c.pdf", "a.mp3"), names());
        sortBy(2);
        // Position 2 puts a.mp3 first and position 1 returns c.pdf to the top.
        assertEquals(Arrays.asList("a.mp3", "c.pdf"), names());
        sortBy(1);
        assertEquals(Arrays.asList("c.pdf", "a.mp3"), names());
    }

    @Test
    public void menuSelectsAllAndDeleteRemovesTheSelectedFiles() {
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        for (View row : rows()) assertTrue(checkbox(row).isChecked());
        shadowOf(activity).clickMenuItem(R.id.menu_deselect_all);
        for (View row : rows()) assertFalse(checkbox(row).isChecked());

        checkbox(rows().get(0)).performClick();
        checkbox(rows().get(3)).performClick();
        // The selection text adds the sizes of the ticked rows: 3000 + 500 = 3500 bytes, and
        // 3500/1024 = 3.42 KB.
        assertEquals("2 selected (3.42 KB)", text(activity.findViewById(android.R.id.content), R.id.selection));
        activity.findViewById(R.id.delete).performClick();

        assertFalse(bigImage.exists());
        assertFalse(smallImage.exists());
        assertTrue(doc.exists());
        assertEquals(Arrays.asList("c.pdf", "a.mp3"), names());
        // Deleted files are also removed from Analyzer's allFiles, not just from the list.
        assertFalse(analysed(bigImage));
        assertFalse(analysed(smallImage));
    }

    @Test
    public void longPressIgnoresUnignoresAndDeletes() {
        // Row 1 is doc; ignoring stores its path as a file entry in the ignored-items table and
        // greys its name.
        clickInContextMenu(1, R.id.action_ignore);
        assertEquals(Collections.singletonList(doc.getPath()), ignoredPaths());
        assertEquals(activity.getColor(R.color.grey_dark), ((TextView) rows().get(1).findViewById(R.id.name)).getCurrentTextColor());

        // On an ignored file the same menu entry reads "Don't ignore" and removes the entry again.
        assertEquals("Don't ignore", clickInContextMenu(1, R.id.action_ignore));
        assertTrue(ignoredPaths().isEmpty());
        assertEquals(activity.getColor(R.color.black), ((TextView) rows().get(1).findViewById(R.id.name)).getCurrentTextColor());

        clickInContextMenu(1, R.id.action_delete);
        assertFalse(doc.exists());
        assertFalse(analysed(doc));
        assertEquals(Arrays.asList("b.jpg", "a.mp3", "b.jpg"), names());
    }

    @Test
    public void unignoringInTheIgnoredFilesScreenShowsOnReturn() {
        clickInContextMenu(1, R.id.action_ignore);
        shadowOf(activity).clickMenuItem(R.id.menu_ignored_files);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        // Starts the ignored-files screen from the intent that FilesActivity sent; position 0 is
        // doc, the only ignored file, and ticking its checkbox unignores it.
        FilesIgnoreActivity ignored = Robolectric.buildActivity(FilesIgnoreActivity.class, opened.intent).setup().get();
        RecyclerView list = ignored.findViewById(R.id.list);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.checkbox).performClick();
        ignored.onBackPressed();

        // A RESULT_CANCELED result is enough to make FilesActivity refresh, so the name turns
        // black again.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getColor(R.color.black), ((TextView) rows().get(1).findViewById(R.id.name)).getCurrentTextColor());
    }

    @Test
    public void archiveSortsByTypeNumbersRepeatedNamesAndIsListed() throws Exception {
        // Ticks all four rows, so all of them go into one archive.
        for (View row : rows()) checkbox(row).performClick();
        activity.findViewById(R.id.archive).performClick();
        idle();
        AlertDialog dialog = dialog("ArchiveDialogFragment");
        assertEquals("/WashAndGo/archives/", text(dialog.getWindow().getDecorView(), R.id.files_archive_location));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitArchived(4);

        File[] zips = new File(TestEnv.ROOT, "WashAndGo/archives").listFiles();
        assertEquals(1, zips.length);
        // Entries follow list order and go into folders by file type; the second b.jpg becomes
        // b_1.jpg, and its 500-byte size shows that the DCIM copy got the suffix.
        assertEquals(Arrays.asList("Images/b.jpg", "Documents/c.pdf", "Music/a.mp3", "Images/b_1.jpg"), entries(zips[0]));
        try (ZipFile zip = new ZipFile(zips[0])) {
            assertEquals(500, zip.getEntry("Images/b_1.jpg").getSize());
        }
        for (File file : Arrays.asList(bigImage, doc, song, smallImage)) {
            assertFalse(file.exists());
            assertFalse(analysed(file));
        }
        // Archived files are deleted from disk and from the analysis, which leaves the list empty.
        assertTrue(names().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.menu_archives);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The archive list now holds the new zip, shown by its path under the archive folder.
        ArchiveActivity archives = Robolectric.buildActivity(ArchiveActivity.class, intent).setup().get();
        RecyclerView list = archives.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals("/WashAndGo/archives/" + zips[0].getName(), text(holder.itemView, R.id.path));
    }

    @Test
    public void archiveGoesToTheChosenFolderAndKeepsPaths() throws Exception {
        File backup = TestEnv.folder("FilesTest/Backup");
        checkbox(rows().get(0)).performClick();
        checkbox(rows().get(3)).performClick();
        activity.findViewById(R.id.archive).performClick();
        idle();
        AlertDialog dialog = dialog("ArchiveDialogFragment");

        // Makes Robolectric fail any startActivity whose intent no activity resolves, so the
        // location click must open a real picker.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.location).performClick();
        // The picker opens at the archive folder and lists folders alone.
        assertEquals("[.., Backup/, DCIM/, Documents/, Download/, Music/]",
                TestEnv.pick(activity, "..", "..", "FilesTest/", "Backup/", null).get(3));
        assertEquals("/FilesTest/Backup", text(dialog.getWindow().getDecorView(), R.id.files_archive_location));
        dialog.findViewById(R.id.archive_keep_pathes).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitArchived(2);

        File[] zips = backup.listFiles();
        assertEquals(1, zips.length);
        // With keep-paths on, entries are named by their full path from the storage root, and only
        // the two ticked files are archived, so doc stays.
        assertEquals(Arrays.asList("/FilesTest/Download/b.jpg", "/FilesTest/DCIM/b.jpg"), entries(zips[0]));
        assertFalse(bigImage.exists());
        assertTrue(doc.exists());
    }

    /**
     * Polls the progress dialog's status until it reads the done text for the given count,
     * sleeping 20 ms between checks so work off the main thread can progress, and idling so
     * updates it posts reach the dialog. After 20 seconds the loop stops, and the final assertion
     * fails with the last status seen.
     */
    private void awaitArchived(int files) throws InterruptedException {
        idle();
        String done = activity.getString(R.string.files_archive_status_done, files);
        long end = System.currentTimeMillis() + 20000;
        while (!done.equals(text(dialog("ArchiveInProgressDialogFragment").getWindow().getDecorView(), R.id.status))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(done, text(dialog("ArchiveInProgressDialogFragment").getWindow().getDecorView(), R.id.status));
    }

    /** Long-presses the row and clicks the menu entry; returns the entry's label. */
    private String clickInContextMenu(int row, int action) {
        rows().get(row).performLongClick();
        idle();
        TextView button = dialog("FileContextMenuDialogFragment").findViewById(action);
        String label = button.getText().toString();
        button.performClick();
        idle();
        return label;
    }

    /**
     * Reads the dialog of the fragment added under the given tag; the tag must match the one the
     * activity uses, or the lookup returns null.
     */
    private AlertDialog dialog(String tag) {
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        return (AlertDialog) dialog;
    }

    private void sortBy(int position) {
        ((Spinner) activity.findViewById(R.id.sorting)).setSelection(position);
        idle();
    }

    /** The rows of the test's files, bound as the list binds them. */
    private List<View> rows() {
        RecyclerView list = activity.findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            if (text(holder.itemView, R.id.path).startsWith("/FilesTest/")) rows.add(holder.itemView);
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) names.add(text(row, R.id.name));
        return names;
    }

    private List<String> ignoredPaths() {
        List<String> paths = new ArrayList<>();
        for (IgnoredItem item : MyDBManager.getInstance(activity).ignoredItemDAO.getAllEntries(IgnoredItem.TYPE_FILE)) {
            paths.add(item.key);
        }
        return paths;
    }

    /**
     * Compares File objects, so a file counts as analysed only if its FileInfo holds an equal
     * path.
     */
    private static boolean analysed(File file) {
        for (FileInfo info : Analyzer.getInstance().allFiles) {
            if (info.getFile().equals(file)) return true;
        }
        return false;
    }

    private static List<String> entries(File zipFile) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : Collections.list(zip.entries())) names.add(entry.getName());
        }
        return names;
    }

    private static CheckBox checkbox(View row) {
        return row.findViewById(R.id.checkbox);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs all tasks queued on the main looper, such as dialog and list updates posted by clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
