/*
 * Robolectric tests for the anti-spy screen, which lists user apps by risk from their dangerous
 * permissions. setUp registers five permissions with readable labels in the shadow package
 * manager, installs three apps (two user apps and one flagged system app) and runs the analysis
 * before the activity starts, so the screen reads finished results. Each test finds rows by title
 * through row(), which idles the main looper and forces a layout first, then clicks views and
 * checks the visible text, the started intents or the dialog.
 */
package de.syrolio.washandgo.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.utils.PermissionManager;

@RunWith(RobolectricTestRunner.class)
public class AntiSpyAppsActivityTest {
    private ActivityController<AntiSpyAppsActivity> controller;
    private AntiSpyAppsActivity activity;

    /**
     * Registers a permission in Robolectric's package manager, named and described as the device
     * does; a dangerous one carries a flag beside its level, as CAMERA's instant flag does.
     */
    public static void permission(String id, String label, boolean dangerous) {
        PermissionInfo info = new PermissionInfo();
        info.name = id;
        info.nonLocalizedLabel = label;
        info.nonLocalizedDescription = "Lets the app " + label;
        info.protectionLevel = dangerous ? PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT : PermissionInfo.PROTECTION_NORMAL;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
    }

    /** INTERNET (normal) and four dangerous permissions of PermissionManager's list, on a fresh PermissionManager. */
    public static void registerPermissions() {
        // Clears the PermissionManager singleton field by reflection so state from an earlier test
        // does not carry over, and the permissions registered below are the ones it reads.
        TestEnv.setStatic(PermissionManager.class, "mInstance", null);
        permission(INTERNET, "full network access", false);
        permission(CAMERA, "take pictures", true);
        permission(READ_CONTACTS, "read your contacts", true);
        permission(RECORD_AUDIO, "record audio", true);
        permission(ACCESS_FINE_LOCATION, "precise location", true);
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.grantStorage();
        registerPermissions();
        // spy holds all four dangerous permissions and cam holds only CAMERA, so the two rows fall
        // into different risk levels; sys carries the same permissions as cam but is flagged true,
        // and AppsActivityTest shows that flag makes it a system app.
        TestEnv.installApp("com.example.spy", false, INTERNET, CAMERA, READ_CONTACTS, RECORD_AUDIO, ACCESS_FINE_LOCATION);
        TestEnv.installApp("com.example.cam", false, INTERNET, CAMERA);
        TestEnv.installApp("com.example.sys", true, INTERNET, CAMERA);
        // The analysis must finish before buildActivity, because the activity reads its results
        // while it is being set up.
        TestEnv.runAnalysis();
        controller = Robolectric.buildActivity(AntiSpyAppsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    /**
     * Runs posted main-looper work so adapter updates land, then measures and lays out the list at
     * a fixed 480x2000 so it creates child views; only laid-out children are searched, and null
     * comes back when no title matches, which tests use to assert that a row is absent.
     */
    private View row(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txtTitle).equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Looks the row up a second time so the list is idled and laid out again after the click, and
     * the expanded layout is read in its new state.
     */
    private ViewGroup expand(String name) {
        row(name).findViewById(R.id.titleContainer).performClick();
        return row(name).findViewById(R.id.expandableLayout);
    }

    @Test
    public void showsRiskLevelAndPermissions() {
        assertEquals("High risk", text(row("spy"), R.id.txtSubtitle));
        assertEquals("Medium risk", text(row("cam"), R.id.txtSubtitle));
        // sys is not listed even though it has CAMERA, so system apps are kept off this screen.
        assertEquals(null, row("sys"));
        assertEquals("1 risky", text(activity.findViewById(android.R.id.content), R.id.size));

        ViewGroup permissions = expand("cam");
        assertEquals(View.VISIBLE, permissions.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < permissions.getChildCount(); i++) names.add(((TextView) permissions.getChildAt(i)).getText().toString());
        // The expanded list shows permission labels, not ids, with CAMERA above INTERNET.
        assertEquals(Arrays.asList("take pictures", "full network access"), names);
    }

    @Test
    public void filtersByPermission() {
        ViewGroup filters = activity.findViewById(R.id.filters);
        // The screen makes one checkbox per entry of the permission list, and every box starts
        // checked.
        assertEquals(PermissionManager.mostSensibleReadingPermission.length, filters.getChildCount());
        CheckBox camera = null;
        for (int i = 0; i < filters.getChildCount(); i++) {
            CheckBox box = (CheckBox) filters.getChildAt(i);
            assertTrue(box.isChecked());
            if (box.getText().toString().equals("take pictures")) camera = box;
        }
        // Unchecking CAMERA hides cam, whose only dangerous permission is CAMERA, while spy stays
        // because its other dangerous permissions are still checked.
        camera.performClick();
        assertEquals(null, row("cam"));
        assertTrue(row("spy") != null);
    }

    @Test
    public void showsPermissionDescription() {
        // For spy the first permission row is the location one, even though it was installed last;
        // clicking it opens a dialog with the description registered above.
        expand("spy").getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Lets the app precise location", text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void uninstallsSelectedApp() {
        // Ticking the row checkbox updates the "selected" counter; uninstall then starts
        // ACTION_DELETE with a package: URI for that app.
        row("cam").findViewById(R.id.checkbox).performClick();
        assertEquals("1 selected", text(activity.findViewById(android.R.id.content), R.id.selected));
        activity.findViewById(R.id.uninstall).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.cam", intent.getDataString());

        // Removes the package by hand, as the system would after the uninstall; pause and resume
        // then make the activity reload the list, so cam disappears and spy remains.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.cam");
        controller.pause().resume();
        assertEquals(null, row("cam"));
        assertTrue(row("spy") != null);
    }
}
