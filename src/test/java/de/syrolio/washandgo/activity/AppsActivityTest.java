/*
 * Robolectric tests for the installed-apps screen: listing, the user/system filter, sort modes,
 * multi-selection with uninstall, and opening system app details. setUp installs three user apps
 * with distinct first-install times plus one system app and runs the analysis before starting the
 * activity. names() and row() read whatever the list has laid out after idling the main looper, so
 * every assertion reflects what is on screen.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {
    private ActivityController<AppsActivity> controller;
    private AppsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.grantStorage();
        // Install times 1000, 2000 and 3000 give the default order mid (3000), alpha (2000), zeta
        // (1000), which the newest-first test checks.
        TestEnv.installApp("com.example.zeta", false).firstInstallTime = 1000;
        TestEnv.installApp("com.example.alpha", false).firstInstallTime = 2000;
        TestEnv.installApp("com.example.mid", false).firstInstallTime = 3000;
        TestEnv.installApp("com.example.sys", true);
        TestEnv.runAnalysis();
        controller = Robolectric.buildActivity(AppsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    /**
     * Idles the main looper and lays the list out at a fixed 480x2000 so every row gets a child
     * view that the helpers can read.
     */
    private RecyclerView list() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private List<String> names() {
        RecyclerView list = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Matches rows by the text of their name view; the index into names() is the child position
     * because both come from the same layout pass.
     */
    private View row(String name) {
        return list().getChildAt(names().indexOf(name));
    }

    private String selected() {
        return ((TextView) activity.findViewById(R.id.selected)).getText().toString();
    }

    @Test
    public void listsUserAppsNewestFirst() {
        assertEquals(Arrays.asList("mid", "alpha", "zeta"), names());
    }

    @Test
    public void filtersByType() {
        // The two filter views act as toggles: clicking filter_system adds sys and shows all four
        // apps, and clicking filter_user then hides the three user apps, leaving only sys.
        activity.findViewById(R.id.filter_system).performClick();
        assertEquals(4, names().size());
        activity.findViewById(R.id.filter_user).performClick();
        assertEquals(Arrays.asList("sys"), names());
    }

    @Test
    public void sortsByTheChosenMode() {
        Spinner sorting = activity.findViewById(R.id.sorting);
        // The sort spinner offers three modes; position 1 orders by name, so alpha, mid, zeta.
        assertEquals(3, sorting.getCount());
        sorting.setSelection(1);
        assertEquals(Arrays.asList("alpha", "mid", "zeta"), names());
    }

    @Test
    public void selectsAndUninstalls() {
        // Select-all counts only the listed apps, which here are the three user apps, so the
        // counter reads "3 selected".
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        assertEquals("3 selected", selected());
        shadowOf(activity).clickMenuItem(R.id.menu_deselect_all);
        assertEquals("0 selected", selected());
        row("alpha").findViewById(R.id.checkbox).performClick();
        assertEquals("1 selected", selected());

        activity.findViewById(R.id.uninstall).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.alpha", intent.getDataString());

        // Simulates the system finishing the uninstall; after pause and resume, alpha is gone from
        // the screen and also from Analyzer's allApps, so the resume also refreshes the shared
        // analysis data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.alpha");
        controller.pause().resume();
        assertEquals(Arrays.asList("mid", "zeta"), names());
        for (AppInfo info : Analyzer.getInstance().allApps) {
            assertFalse(info.getPackageName().equals("com.example.alpha"));
        }
    }

    @Test
    public void opensAppDetails() {
        // Clicking the app icon, not the row, opens the system settings page for that package.
        row("zeta").findViewById(R.id.icon).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.example.zeta", intent.getDataString());
    }
}
