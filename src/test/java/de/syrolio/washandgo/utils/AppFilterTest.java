/*
 * Tests FilterUtils.applyAppFilter and applyAntiSpyFilter on AppInfo lists. The apps are installed
 * through TestEnv and then read back via PackageManager. The boxes map plays the part of the
 * filter checkboxes, keyed by app type ("USER", "SYSTEM") or by permission name, and each test
 * fills it with box before filtering. The assertions compare app names, which for package "x.user"
 * come out as "user".
 */
package de.syrolio.washandgo.utils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.activity.AntiSpyAppsActivityTest;
import de.syrolio.washandgo.model.AppInfo;

/** FilterUtils' app and anti-spy filters (FilterUtilsTest has the file filter). */
@RunWith(RobolectricTestRunner.class)
public class AppFilterTest {
    /**
     * JUnit makes a new instance for each test, so this map starts empty every time. Calling box
     * again with the same key replaces the earlier checkbox.
     */
    private final HashMap<String, CheckBox> boxes = new HashMap<>();

    @Before
    public void setUp() {
        // TestEnv.reset runs first, and then the permissions from AntiSpyAppsActivityTest are
        // registered, before any app is installed.
        TestEnv.reset();
        AntiSpyAppsActivityTest.registerPermissions();
    }

    /**
     * Installs the package, sets firstInstallTime on what installApp returns, and builds the
     * AppInfo from the ApplicationInfo that PackageManager returns. Size and last-month usage are
     * set on the AppInfo directly. installed is only a small number used for ordering.
     */
    private static AppInfo app(String pkg, boolean system, long installed, long size, long usage, String... permissions) throws Exception {
        TestEnv.installApp(pkg, system, permissions).firstInstallTime = installed;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        AppInfo info = new AppInfo(pm.getApplicationInfo(pkg, 0), pm);
        info.setAppSize(size);
        info.setTimeUsedLastMonth(usage);
        return info;
    }

    private void box(String key, boolean checked) {
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        box.setChecked(checked);
        boxes.put(key, box);
    }

    private static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) names.add(app.getAppName());
        return names;
    }

    /** a: oldest, smallest; b: newest, largest; c: least used. */
    private ArrayList<AppInfo> abc() throws Exception {
        // Only USER is checked, so all three user apps pass and only the sort order differs.
        box("USER", true);
        return new ArrayList<>(Arrays.asList(app("x.a", false, 1, 10, 5), app("x.b", false, 3, 30, 5), app("x.c", false, 2, 20, 1)));
    }

    @Test
    public void appFilterKeepsTypesWithCheckedBox() throws Exception {
        // One user app and one system app; each filter keeps a single app, so the sort mode passed
        // has no effect here.
        ArrayList<AppInfo> apps = new ArrayList<>(Arrays.asList(app("x.user", false, 1, 0, 0), app("x.sys", true, 1, 0, 0)));
        box("USER", true);
        assertEquals(Arrays.asList("user"), names(FilterUtils.applyAppFilter(apps, boxes, 1)));
        box("SYSTEM", true);
        // The unchecked box replaces the checked one under USER, so only the system app remains.
        box("USER", false);
        assertEquals(Arrays.asList("sys"), names(FilterUtils.applyAppFilter(apps, boxes, 1)));
    }

    @Test
    public void sortingModesFromApi26() throws Exception {
        ArrayList<AppInfo> apps = abc();
        // Mode 0 sorts by size, largest first: b 30, c 20, a 10.
        assertEquals(Arrays.asList("b", "c", "a"), names(FilterUtils.applyAppFilter(apps, boxes, 0)));
        assertEquals(Arrays.asList("a", "b", "c"), names(FilterUtils.applyAppFilter(apps, boxes, 1)));
        // Least used first; the tie between a and b goes to the larger app.
        assertEquals(Arrays.asList("c", "b", "a"), names(FilterUtils.applyAppFilter(apps, boxes, 2)));
        // An unknown mode keeps the input order.
        assertEquals(Arrays.asList("a", "b", "c"), names(FilterUtils.applyAppFilter(apps, boxes, 3)));
    }

    @Test
    public void sortingBySizeBelowApi26() throws Exception {
        ArrayList<AppInfo> apps = abc();
        int sdk = Build.VERSION.SDK_INT;
        // Build.VERSION.SDK_INT is set to 25 by reflection, and the finally block puts back the
        // real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // Below API 26, mode 0 still sorts by size.
            assertEquals(Arrays.asList("b", "c", "a"), names(FilterUtils.applyAppFilter(apps, boxes, 0)));
            // Below API 26, mode 2 no longer puts the least used app c first.
            assertEquals(Arrays.asList("a", "b", "c"), names(FilterUtils.applyAppFilter(apps, boxes, 2)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void antiSpyFilterKeepsUserAppsWithACheckedPermission() throws Exception {
        // spy asks for CAMERA and READ_CONTACTS, cam only CAMERA, net only INTERNET (no box), and
        // sys is a system app asking for CAMERA.
        ArrayList<AppInfo> apps = new ArrayList<>(Arrays.asList(app("x.spy", false, 1, 0, 0, CAMERA, READ_CONTACTS),
                app("x.cam", false, 1, 0, 0, CAMERA), app("x.net", false, 1, 0, 0, INTERNET), app("x.sys", true, 1, 0, 0, CAMERA)));
        box(CAMERA, true);
        box(READ_CONTACTS, true);
        // sys is dropped even though CAMERA is checked, and net is dropped because INTERNET has no
        // box; the kept apps stay in input order.
        assertEquals(Arrays.asList("spy", "cam"), names(FilterUtils.applyAntiSpyFilter(apps, boxes)));
        box(CAMERA, false);
        // With CAMERA unchecked, only READ_CONTACTS counts, so cam drops out.
        assertEquals(Arrays.asList("spy"), names(FilterUtils.applyAntiSpyFilter(apps, boxes)));
    }
}
