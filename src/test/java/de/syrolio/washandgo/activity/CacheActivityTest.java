/*
 * Robolectric tests for the cache cleaner, which groups removable files into eight categories,
 * each with a size and a checkbox. setUp places one file per category, plus a recent WhatsApp file
 * and an unrelated text file that must survive, under the test root, then runs the analysis and
 * starts the activity. Tests read each row as "title size checked", toggle boxes, answer the
 * WhatsApp confirmation dialog and press the fab to clean, then check which files are left.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class CacheActivityTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private File thumbnail, oldSent, newSent, empty, play, maps, youtube, apk, download, other;
    private CacheActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.grantStorage();
        // Downloads, as on the device, under /storage/emulated/0.
        ShadowEnvironment.setExternalStoragePublicDirectory(TestEnv.ROOT.toPath());
        TestEnv.folder("Download");
        thumbnail = TestEnv.write("DCIM/.thumbnails/t.jpg", 3000, 1);
        oldSent = TestEnv.write("WhatsApp/Media/WhatsApp Images/Sent/old.jpg", 5000, 2);
        // Ages this file by 40 days, past the 30-day limit in the category title; newSent keeps
        // the current time and so stays out of the category.
        oldSent.setLastModified(System.currentTimeMillis() - 40 * DAY);
        newSent = TestEnv.write("WhatsApp/Media/WhatsApp Images/Sent/new.jpg", 900, 3);
        empty = TestEnv.folder("CacheTest/empty");
        play = TestEnv.write("Android/data/com.google.android.gms/files/p.bin", 1100, 4);
        maps = TestEnv.write("Android/data/com.google.android.apps.maps/cache/m.bin", 1200, 5);
        youtube = TestEnv.write("Android/data/com.google.android.youtube/cache/y.bin", 1300, 6);
        apk = TestEnv.write("CacheTest/app.apk", 6000, 7);
        download = TestEnv.write("Download/d.pdf", 7000, 8);
        // keep.txt fits no category, so every cleaning run must leave it in place.
        other = TestEnv.write("CacheTest/keep.txt", 800, 9);
        TestEnv.runAnalysis();
        activity = Robolectric.buildActivity(CacheActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    @Test
    public void listShowsEveryCategoryWithItsSize() {
        // Sizes use 1024 bytes per KB: 3000 bytes gives 2.93 KB and 5000 gives 4.88 KB, and only
        // the old sent image counts toward WhatsApp. Empty folders shows 4.00 KB, which is 4096
        // bytes. WhatsApp and Downloads start unchecked and the other six start checked.
        assertEquals(Arrays.asList(
                "Gallery thumbnails 2.93 KB true", "WhatsApp files sent over 30 days ago 4.88 KB false",
                "Empty folders 4.00 KB true", "Google Play services cache 1.07 KB true",
                "Google Maps cache 1.17 KB true", "YouTube cache 1.27 KB true",
                "Installation files (APK) 5.86 KB true", "Downloads 6.84 KB false"), rows());
        // The header adds all eight rows, checked or not: 3000+5000+4096+1100+1200+1300+6000+7000
        // = 28696 bytes, and 28696/1024 = 28.02 KB.
        assertEquals("28.02 KB", text(activity.getWindow().getDecorView(), R.id.size));
    }

    @Test
    public void asksBeforeSelectingTheWhatsAppFiles() {
        // Checking WhatsApp opens a confirmation dialog while the box already shows checked; the
        // negative button unchecks it again, and the positive button keeps it checked and closes
        // the dialog.
        checkbox(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("WhatsApp files sent over 30 days ago 4.88 KB true", rows().get(1));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("WhatsApp files sent over 30 days ago 4.88 KB false", rows().get(1));

        checkbox(1).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("WhatsApp files sent over 30 days ago 4.88 KB true", rows().get(1));
        assertFalse(dialog.isShowing());
        // Cleaning with WhatsApp confirmed deletes only the file older than 30 days; the recent
        // sent image stays.
        activity.findViewById(R.id.fab).performClick();
        assertFalse(oldSent.exists());
        assertTrue(newSent.exists());
    }

    @Test
    public void cleaningEmptiesWhatWasSelectedAndNothingElse() {
        activity.findViewById(R.id.fab).performClick();
        // The default selection deletes the six checked categories, including the empty folder,
        // and leaves the two unchecked categories and the unrelated file alone.
        for (File file : Arrays.asList(thumbnail, empty, play, maps, youtube, apk)) assertFalse(file.getPath(), file.exists());
        for (File file : Arrays.asList(oldSent, newSent, download, other)) assertTrue(file.getPath(), file.exists());
        // The thumbnail file goes but its folder stays, so cleaning deletes files rather than the
        // category folder.
        assertTrue(thumbnail.getParentFile().isDirectory());
        assertEquals(Arrays.asList(
                "Gallery thumbnails 0 Byte true", "WhatsApp files sent over 30 days ago 4.88 KB false",
                "Empty folders 0 Byte true", "Google Play services cache 0 Byte true",
                "Google Maps cache 0 Byte true", "YouTube cache 0 Byte true",
                "Installation files (APK) 0 Byte true", "Downloads 6.84 KB false"), rows());

        shadowOf(activity).clickMenuItem(R.id.menu_deselect_all);
        for (int i = 0; i < 8; i++) assertFalse(checkbox(i).isChecked());
        // After select-all every category, Downloads and WhatsApp included, is cleaned, yet the
        // recent sent image and keep.txt still survive; the total falls to "0 Byte".
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        activity.findViewById(R.id.fab).performClick();
        assertFalse(oldSent.exists());
        assertFalse(download.exists());
        assertTrue(newSent.exists());
        assertTrue(other.exists());
        assertEquals("0 Byte", text(activity.getWindow().getDecorView(), R.id.size));
    }

    /** Each row as "title size checked". */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.name) + " " + text(row, R.id.size) + " " + ((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        }
        return rows;
    }

    private CheckBox checkbox(int row) {
        return list().getChildAt(row).findViewById(R.id.checkbox);
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, and the 1000x3000 layout is tall enough for all
     * eight rows, so child index i is row i.
     */
    private RecyclerView list() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
