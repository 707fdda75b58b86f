/*
 * Exercises MainActivity from launch under Robolectric. It covers the first-start permissions
 * dialog, the storage analysis and the cards, total and charts it fills, and pull to refresh. It
 * also covers card navigation, removal of the progress runnable on destroy, the settings menu and
 * the rate prompt's launch counting. Results of the analysis can arrive while the main looper sits
 * idle, so helpers alternate idling with short sleeps until TestEnv reports the analysis done or a
 * view changes. Every test begins with TestEnv.reset and ends with TestEnv.cleanUp, so stored
 * preferences and files do not leak between tests.
 */
package de.syrolio.washandgo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import de.priradex.abcore.fragments.dialogs.RateItDialogFragment;
import de.priradex.abcore.preferences.CorePreferences;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.utils.AppPermission;
import de.syrolio.washandgo.R;
import de.syrolio.washandgo.TestEnv;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.premium.PremiumDialogActivity;
import de.syrolio.washandgo.utils.AppPreferences;

/** The main screen, as a user starts it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestEnv.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestEnv.cleanUp();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs everything start-up posted to the main looper before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A user who has been through the first start and granted storage. */
    private MainActivity launchAnalysed() throws Exception {
        TestEnv.grantStorage();
        SharedPreferencesHelper.save(app, AppPreferences.APP_FIRST_START, false);
        MainActivity activity = launch();
        // After the analysis it waits up to 500 × 10 ms = 5 s for the total size text to fill,
        // then moves the looper clock 2 s so that timed UI updates are done before the test looks.
        TestEnv.idleUntilAnalysed();
        TextView total = activity.findViewById(R.id.totalSize);
        for (int i = 0; i < 500 && total.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static void click(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Measuring and laying out at 480 × 2000 px makes the list create its holders; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container).performClick();
    }

    private static void pull(MainActivity activity) throws Exception {
        // The listener is private, so reflection reads it, and onRefresh is then called directly,
        // doing what a pull does without any touch events.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void firstStartAsksForStorageThenStartsTheAnalysis() throws Exception {
        // Usage-stats access is set to ignored, so it counts as not granted, and storage is
        // granted only later in the test.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = launch();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PermissionsDialogFragment");
        View content = dialog.getDialog().getWindow().getDecorView();

        // Pressing Start while storage is still missing only shows a toast and leaves the dialog
        // open.
        content.findViewById(R.id.start_button).performClick();
        assertEquals(app.getString(R.string.start_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getDialog().isShowing());

        content.findViewById(R.id.readingLayout).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // Clearing first makes getNextStartedActivity return the intent from this click.
        shadowOf(activity).clearNextStartedActivities();
        content.findViewById(R.id.ustatsLayout).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        TestEnv.grantStorage();
        // The result goes straight to the dialog under the id from AppPermission. The granted mark
        // then shows, and a second press on Start runs the analysis and closes the dialog.
        dialog.onRequestPermissionsResult(AppPermission.PERMISSION_WRITE_EXTERNAL_STORAGE.getId(), asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, content.findViewById(R.id.permission1_granted).getVisibility());
        content.findViewById(R.id.start_button).performClick();
        TestEnv.idleUntilAnalysed();

        assertFalse(SharedPreferencesHelper.readBoolean(app, AppPreferences.APP_FIRST_START));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionsDialogFragment"));
        assertTrue(Analyzer.getInstance().isInitialised);
    }

    @Test
    public void analysisShowsEveryCardTheTotalAndTheCharts() throws Exception {
        // Two 3000-byte a.jpg files in different folders and one installed app give the cards
        // something to compute. Card 2, which opens DuplicatedFilesActivity below, must count the
        // 2 copies.
        TestEnv.write("MainTest/a.jpg", 3000, 1);
        TestEnv.write("MainTest/copy/a.jpg", 3000, 1);
        TestEnv.installApp("com.example.notes", false);
        MainActivity activity = launchAnalysed();

        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            TextView size = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.size);
            // Each of the six cards must show a computed value rather than "??".
            assertNotEquals("card " + i, "??", size.getText().toString());
        }
        TextView duplicates = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.size);
        assertEquals("2", duplicates.getText().toString());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertTrue(((TextView) activity.findViewById(R.id.totalSize)).getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.totalSize).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressResultIcon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.storageChart).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.RAMchart).getVisibility());
    }

    @Test
    public void pullToRefreshRunsTheAnalysisAgainWithMovingProgressOrAsksForStorage() throws Exception {
        MainActivity activity = launchAnalysed();
        TestEnv.write("MainTest/new.txt", 10, 1);
        pull(activity);
        boolean shook = false;
        boolean moved = false;
        boolean locked = false;
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Runs at most 3000 steps. A pending task runs one at a time, and when the looper is idle
        // the thread sleeps 5 ms so the analysis can post more. The three flags catch short-lived
        // states that a full idle would skip past: the trash view animating, progress strictly
        // between 0 and 100, and the swipe layout disabled. The loop stops once all three have
        // been seen.
        for (int i = 0; i < 3000 && !(shook && moved && locked); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            shook |= activity.findViewById(R.id.trash).getAnimation() != null;
            moved |= bar.getProgress() > 0 && bar.getProgress() < 100;
            locked |= !swipe.isEnabled();
        }
        assertTrue(shook);
        assertTrue(moved);
        assertTrue(locked);
        TestEnv.idleUntilAnalysed();
        boolean found = false;
        // The rerun must include the file written after the first analysis.
        for (int i = 0; i < Analyzer.getInstance().allFiles.size(); i++)
            found |= Analyzer.getInstance().allFiles.get(i).getPath().endsWith("MainTest/new.txt");
        assertTrue(found);

        // With storage taken away, a refresh must show the start toast and stop the spinner
        // instead of analysing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        swipe.setRefreshing(true); // as the layout does on a pull, before it calls the listener
        pull(activity);
        assertEquals(app.getString(R.string.start_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void cardsOpenTheirScreensLockedOnesThePremiumDialogAndUncalculatedOnesNothing() throws Exception {
        // Before any analysis, tapping the first card starts nothing.
        MainActivity fresh = launch();
        click(fresh, 0);
        assertNull(shadowOf(fresh).getNextStartedActivity());

        MainActivity activity = launchAnalysed();
        // Indexed by card position: the first four cards open their screens, and the last two,
        // locked without premium, open the premium dialog.
        Class<?>[] screens = {AppsActivity.class, FilesActivity.class, DuplicatedFilesActivity.class, CacheActivity.class,
                PremiumDialogActivity.class, PremiumDialogActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(activity, i);
            // Each call consumes one recorded start, so every iteration reads the intent of its
            // own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void closingTheScreenDuringAnAnalysisStopsTheShaking() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // This broadcast posts the progress runnable; after pause, stop and destroy, the handler
        // must hold no such callback.
        app.sendBroadcast(new Intent("de.syrolio.washandgo.all_tasks_started"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.progressAnimationHandler.hasCallbacks(activity.progressAnimationRunnable));
        controller.pause().stop().destroy();
        assertFalse(activity.progressAnimationHandler.hasCallbacks(activity.progressAnimationRunnable));
    }

    @Test
    public void menuOpensTheSettings() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_start_settings);
        assertEquals(MyPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean rateItShown(MainActivity activity) {
        // Scans every fragment the activity holds for a RateItDialogFragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof RateItDialogFragment) return true;
        return false;
    }

    @Test
    public void ratePromptComesOnTheEighthLaunchOnceTwoDaysHavePassed() {
        // Seven launches with no stored prompt time show nothing; setting the last prompt 3 days
        // back lets the eighth launch show it.
        for (int i = 1; i <= 7; i++) assertFalse(rateItShown(launch()));
        SharedPreferencesHelper.save(app, CorePreferences.RATING_LAST_PROMPTED_TIME, System.currentTimeMillis() - 3 * 86400000L);
        assertTrue("8th launch", rateItShown(launch()));
        // The prompt starts a new wait: counter and time are reset.
        assertEquals(0, SharedPreferencesHelper.readInteger(app, CorePreferences.RATING_LAUNCHING_TIMES));
        // With the counter back at 0, the ninth launch is too early again.
        assertFalse(rateItShown(launch()));
    }

    @Test
    public void ratePromptWaitsForTheDaysEvenAfterManyLaunches() {
        // Twenty launches are enough by count, but a last prompt only one day ago is too recent,
        // so nothing shows.
        SharedPreferencesHelper.save(app, CorePreferences.RATING_LAUNCHING_TIMES, 20);
        SharedPreferencesHelper.save(app, CorePreferences.RATING_LAST_PROMPTED_TIME, System.currentTimeMillis() - 86400000L);
        assertFalse(rateItShown(launch()));

        SharedPreferencesHelper.save(app, CorePreferences.RATING_FORCE_DISABLE, true);
        // A time of 1 ms after the epoch is long past, so only the force-disable flag keeps the
        // prompt away.
        SharedPreferencesHelper.save(app, CorePreferences.RATING_LAST_PROMPTED_TIME, 1L);
        assertFalse(rateItShown(launch()));
    }
}
