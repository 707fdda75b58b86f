/*
 * Drives the main overview screen: it starts the shared Analyzer, follows its task broadcasts, and
 * turns each finished task's results into a row of the overview list, next to live RAM and storage
 * charts. onCreate either shows the permission dialog or starts analysis, then builds the
 * ViewHolder and charts. onResume registers the receiver and replays results an initialised
 * Analyzer already holds, because broadcasts sent while paused are missed. Task-finished events
 * call the matching refresh method, which reads Analyzer results and pushes text, color and
 * clickability into OverviewAdapter. When all tasks finish, onAnalysisFinished computes the
 * cleanable total off the main thread and stops the shaking-trash loop.
 */
package de.syrolio.washandgo.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.adapter.OverviewAdapter;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.dialog.PCPutzerDialogFragment;
import de.syrolio.washandgo.dialog.PermissionsDialogFragment;
import de.syrolio.washandgo.model.AppInfo;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.model.WifiSecurity;
import de.syrolio.washandgo.premium.PremiumActivity;
import de.syrolio.washandgo.premium.PremiumDialogActivity;
import de.syrolio.washandgo.premium.PremiumHelper;
import de.syrolio.washandgo.premium.PremiumReminderDialogFragment;
import de.syrolio.washandgo.utils.AppPreferences;
import de.syrolio.washandgo.utils.BroadcastHelper;
import de.syrolio.washandgo.utils.FileUtils;
import de.syrolio.washandgo.utils.UserStatsHelper;
import de.syrolio.washandgo.utils.WifiHelper;
import de.syrolio.washandgo.view.RAMChart;
import de.syrolio.washandgo.view.SimpleDividerItemDecoration;
import de.syrolio.washandgo.view.StorageChart;
import de.priradex.abcore.fragments.dialogs.RateItDialogFragment;
import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.purchase.BillingHelper;
import de.priradex.abcore.utils.AppPermission;
import de.priradex.abcore.utils.view.FancyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.PieChartView;

/**
 * Overrides onBillingStatusUpdated from PremiumActivity and reads its mBillingHelper field; it
 * implements the adapter's click callback so each calculated overview row opens its own detail
 * screen.
 */
public class MainActivity extends PremiumActivity implements OverviewAdapter.ClickListener {

    /**
     * Value of the INTENT_START_COMMAND extra that makes showDialogs open the premium reminder.
     */
    public static final int INTENT_SHOW_PREMIUM_REMINDER = 6;
    /**
     * Key of the int extra read by showDialogs; a missing key reads as 0 through Bundle.getInt,
     * which matches no command.
     */
    public static final String INTENT_START_COMMAND = "start";

    /**
     * Created in initView; every refresh method writes into it by item position, so it must exist
     * before onResume runs.
     */
    OverviewAdapter overviewAdapter;
    /**
     * Created with the activity's own thread looper, so the shake runnable runs on the main
     * thread; clearing it with removeCallbacksAndMessages(null) is how the loop is stopped.
     */
    Handler progressAnimationHandler = new Handler();
    /**
     * Reposts itself every 1500 ms, so the trash keeps shaking until onAnalysisFinished or onDestroy
     * calls removeCallbacksAndMessages(null) on this handler.
     */
    final Runnable progressAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            viewHolder.trash.startAnimation(viewHolder.shakeAnimation);
            progressAnimationHandler.postDelayed(this, 1500);
        }
    };

    /**
     * Both charts are started in onResume and stopped in onPause, so they update only while the
     * screen is in the foreground.
     */
    StorageChart storageChart;
    RAMChart ramChart;

    /**
     * Its field initializers call findViewById, so it can only be built after setContentView has
     * run in onCreate.
     */
    ViewHolder viewHolder;
    /**
     * Created in onCreate and registered only between onResume and onPause, so events sent while
     * paused never reach it.
     */
    TaskEventReceiver taskEventReceiver;
    /**
     * Set to false in onCreate and read by onResume to decide whether refreshWhatsapp runs.
     */
    boolean isWhatsAppInstalled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        isWhatsAppInstalled = false;
        // Voucher premium is checked for expiry on every create: a negative day count, such as -1,
        // calls onPremiumByVoucherExpired, while a null count skips the call.
        if (PremiumHelper.isPremiumByVoucher(getApplicationContext())) {
            Integer daysLeft = PremiumHelper.getDaysTillPremiumExpiration(getApplicationContext());
            if (daysLeft != null && daysLeft < 0)
                PremiumHelper.onPremiumByVoucherExpired(getApplicationContext());
            // Still inside the voucher branch, so the alternate title is set only when voucher
            // premium and the PCPutzer check are both true.
            if (PremiumHelper.isPremiumByPCPutzer(getApplicationContext()))
                getSupportActionBar().setTitle(R.string.pcputzer_title);
        }
        // Created before analysis may start, so it already exists when onResume registers it.
        taskEventReceiver = new TaskEventReceiver();
        // On Lollipop and above, the first start or a missing write permission routes through
        // PermissionsDialogFragment instead of starting analysis here; below Lollipop analysis
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (SharedPreferencesHelper.readBoolean(getApplicationContext(), AppPreferences.APP_FIRST_START)
                || !AppPermission.has(this, AppPermission.PERMISSION_WRITE_EXTERNAL_STORAGE))) {
            PermissionsDialogFragment.show(this);
        } else {
            startAnalysis();
        }

        // Analysis may already be running at this point, but the receiver is not registered until
        // onResume, so no broadcast touches viewHolder before it is built.
        viewHolder = new ViewHolder();
        initView();
        showDialogs();

    }

    /**
     * Chooses launch dialogs from the intent: with any extras present only the start command is
     * handled, and the rate prompt and PCPutzer dialog run only when there are no extras at all.
     */
    private void showDialogs() {
        if (getIntent().getExtras() != null) {
            LogIt.d(this, "getIntent().getExtras() != null");
            int startCommand = getIntent().getExtras().getInt(INTENT_START_COMMAND);
            LogIt.d(this, "startCommand " + startCommand);
            if (startCommand == INTENT_SHOW_PREMIUM_REMINDER) {
                LogIt.d(this, "INTENT_SHOW_PREMIUM_REMINDER");
                PremiumReminderDialogFragment.show(this);
            }
            // After removal, a later read of the command from this intent gets 0, so the reminder
            // is not shown a second time.
            getIntent().removeExtra(INTENT_START_COMMAND);
        } else {
            RateItDialogFragment.onAppLaunched(this);
            if (PremiumHelper.isPremiumByPCPutzer(getApplicationContext())) {
                PCPutzerDialogFragment.show(this);
            }
        }
    }

    /**
     * Needs viewHolder already built, because the charts bind to its chart views and the adapter
     * is attached to its list.
     */
    private void initView() {
        ramChart = new RAMChart(getApplicationContext(), viewHolder.ramChartView);
        storageChart = new StorageChart(getApplicationContext(), viewHolder.storageChartView);
        overviewAdapter = new OverviewAdapter(getApplicationContext(), this);
        viewHolder.list.setAdapter(overviewAdapter);

        viewHolder.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Analysis needs storage permission; without it a pull shows a toast and stops the spinner.
                if (AppPermission.has(getApplicationContext(), AppPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
                    startAnalysis();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.start_toast, Toast.LENGTH_SHORT).show();
                    viewHolder.swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Starts the shared Analyzer singleton; the activity follows its progress through the
     * broadcasts TaskEventReceiver handles.
     */
    public void startAnalysis() {
        Analyzer.getInstance().start();
    }

    @Override
    public void onBillingStatusUpdated(BillingHelper.State state) {
        // Only a successful inventory query is acted on; any other state leaves the stored premium
        // status and the adapter unchanged.
        if (state == BillingHelper.State.QUERY_INVENTORY_SUCCESSFULL) {
            PremiumHelper.onPremiumInforReceived(getApplicationContext(), mBillingHelper.isPremium);
            overviewAdapter.onPremiumUpdated();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Listen to events that inform about task state (e.g. FINISHED)
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastHelper.TASK_STARTED);
        intentFilter.addAction(BroadcastHelper.TASK_FINISHED);
        intentFilter.addAction(BroadcastHelper.ALL_TASKS_FINISHED);
        intentFilter.addAction(BroadcastHelper.ALL_TASKS_STARTED);
        intentFilter.addAction(BroadcastHelper.PROGRESS);
        registerReceiver(taskEventReceiver, intentFilter);
        ramChart.start();
        storageChart.start();
        // An initialised Analyzer already holds results, so every row is rebuilt from it here to
        // cover broadcasts missed while paused or before the receiver was registered.
        if (Analyzer.getInstance().isInitialised) {
            refreshApps();
            refreshFiles();
            refreshCache();
            refreshWifi();
            refreshDuplicateFiles();
            if (isWhatsAppInstalled)
                refreshWhatsapp();
        }
        // TASK_NONE means no task is running, so the finished state (total size and result icon)
        // is restored without waiting for an ALL_TASKS_FINISHED broadcast.
        if (Analyzer.getInstance().isInitialised && Analyzer.getInstance().currentTask == Analyzer.TASK_NONE) {
            onAnalysisFinished();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume, so each resume registers the receiver
        // once and each pause removes it again.
        unregisterReceiver(taskEventReceiver);
        ramChart.stop();
        storageChart.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the self-reposting shake runnable and any other pending posts so nothing runs
        // against the views after destruction.
        progressAnimationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_start_settings) {
            MyPreferencesActivity.show(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOverviewItemClicked(OverviewAdapter.Item item) {
        if (!overviewAdapter.getItem(item).isCalculated)
            return; // Item not clickable if data is not calculated yet.
        // Premium-locked rows open the premium dialog for non-premium users instead of their
        // detail screen.
        if (overviewAdapter.getItem(item).isPremiumLocked && !PremiumHelper.isPremium(getApplicationContext())) {
            PremiumDialogActivity.show(this);
            return;
        }
        // Each row maps to exactly one detail activity; an item without a case here does nothing.
        switch (item) {
            case APPS:
                startActivity(new Intent(this, AppsActivity.class));
                break;
            case FILES:
                startActivity(new Intent(this, FilesActivity.class));
                break;
            case DUPLICATE_FILES:
                startActivity(new Intent(this, DuplicatedFilesActivity.class));
                break;
            case CACHE:
                startActivity(new Intent(this, CacheActivity.class));
                break;
            case ANTISPY_APPS:
                startActivity(new Intent(this, AntiSpyAppsActivity.class));
                break;
            case ANTISPY_WIFI:
                startActivity(new Intent(this, WifiActivity.class));
                break;
        }
    }

    /**
     * Reached from ALL_TASKS_FINISHED or from onResume; the status text switches to done at once
     * while the cleanable total is computed in the background.
     */
    private void onAnalysisFinished() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Animates the layout change of the progress area, such as totalSize becoming visible.
            TransitionManager.beginDelayedTransition(viewHolder.progressRoot);
        }

        viewHolder.progress.setText(R.string.progress_done);
        viewHolder.totalSize.setVisibility(View.VISIBLE);
        new AsyncTask<Object, Long, Long>() {
            @Override
            protected Long doInBackground(Object[] params) {
                // Runs on a background thread so the main thread stays free while the total is
                // summed.
                return Analyzer.getInstance().getTotalCleanableSize(getApplicationContext());
            }

            @Override
            protected void onPostExecute(Long totalSize) {
                viewHolder.totalSize.setText(FileUtils.sizeToString(totalSize));
                // Totals above 500, in whatever unit getTotalCleanableSize returns, get the alert
                // icon; 500 or less, including 0, gets the check icon.
                if (totalSize > 500) {
                    viewHolder.progressResultIcon.setBackgroundResource(R.drawable.ic_alert_filled);
                } else {
                    viewHolder.progressResultIcon.setBackgroundResource(R.drawable.ic_check);
                }
                // The shake stops only once the total is shown, so the trash keeps moving while
                // the sum is computed.
                viewHolder.trash.clearAnimation();
                viewHolder.progressResultIcon.setVisibility(View.VISIBLE);
                viewHolder.progressResultIcon.startAnimation(viewHolder.ploppAnimation);
                // Cancels the loop's next repost; without it the trash would start shaking again
                // within 1500 ms.
                progressAnimationHandler.removeCallbacksAndMessages(null);
                updateProgress(100);
                viewHolder.swipeRefreshLayout.setRefreshing(false);
                // Pull to refresh was disabled by ALL_TASKS_STARTED and is turned back on only
                // here.
                viewHolder.swipeRefreshLayout.setEnabled(true);
            }
        }.execute();
    }

    /**
     * Animates the bar from its current value to the target over one second with deceleration;
     * before Honeycomb ObjectAnimator is unavailable, so the value is set directly.
     */
    private void updateProgress(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(viewHolder.progressBar, "progress", progress);
            animation.setDuration(1000); // 1 second
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else
            viewHolder.progressBar.setProgress(progress);
    }

    /**
     * Fills both the apps row and the anti-spy apps row. Below Android 8.0 it shows the size of
     * apps recommended for uninstall when usage stats exist and are granted, otherwise the total
     * user-app size under an alternative title in black; from 8.0 it shows the app count.
     */
    private void refreshApps() {
        String num;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (UserStatsHelper.hasUStatsAbility() && !UserStatsHelper.needsUStatsPermission(getApplicationContext())) {
                long recommendedUninstall = Analyzer.getInstance().getRecommendedUninstallAppsSize(getApplicationContext());
                num = FileUtils.sizeToString(recommendedUninstall);
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
                overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.APPS), num, color, true);
            } else { // if there is no user stats ability, lets show the user app storage amount instead.
                long sizeOfUserAppsStorage = Analyzer.getInstance().getUserAppsSize();
                overviewAdapter.getItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.APPS)).titleResID = R.string.overview_apps_title_alternative;
                num = FileUtils.sizeToString(sizeOfUserAppsStorage);
                int color = ContextCompat.getColor(getApplicationContext(), R.color.black);
                overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.APPS), num, color, true);
            }
        } else { //Android 8.0 and above
            // On 8.0 and above the row holds a plain count, so 42 apps become the text "42" under
            // the alternative title.
            long appsCount = Analyzer.getInstance().getAppsCount();
            overviewAdapter.getItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.APPS)).titleResID = R.string.overview_apps_title_alternative;
            overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.APPS), appsCount + "", ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), true);
        }
        // getAlertLvls is indexed by alert level; only the count at ALERT_LVL_HIGH is formatted
        // into the anti-spy apps text.
        num = getString(R.string.overview_antispyapps_text, Analyzer.getInstance().getAlertLvls()[AppInfo.ALERT_LVL_HIGH]);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
        overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.ANTISPY_APPS), num, color, true);
    }

    private void refreshFiles() {
        // The recommended removal size is computed in doInBackground, and the row is written in
        // onPostExecute back on the main thread.
        new AsyncTask<Object, Long, Long>() {
            @Override
            protected Long doInBackground(Object[] params) {
                return Analyzer.getInstance().getRecommendedFileRemoveSize(getApplicationContext());

            }

            @Override
            protected void onPostExecute(Long size) {
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
                overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.FILES), FileUtils.sizeToString(size), color, true);
            }
        }.execute();
    }

    private void refreshWhatsapp() {
        long size = Analyzer.getInstance().getSizeOfWhatsAppFiles(getApplicationContext());
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
        overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.FILES), FileUtils.sizeToString(size), color, true);
    }

    /**
     * Computes the total cache size on the calling thread and writes it, formatted by
     * FileUtils.sizeToString, into the cache row.
     */
    private void refreshCache() {
        String text = FileUtils.sizeToString(Analyzer.getInstance().getAllCacheSize(getApplicationContext()));
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
        overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.CACHE), text, color, true);
    }

    /**
     * With Wi-Fi on, counts configurations whose security is NONE and shows that count as a
     * clickable row; with Wi-Fi off it shows "??" in grey with an enable hint and passes false
     * where every other refresh passes true.
     */
    private void refreshWifi() {
        String text;
        int color;
        boolean isWifiOn = ((WifiManager)
                getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        if (isWifiOn) {
            int openWifiCount = 0;
            List<WifiConfiguration> scanResults = WifiHelper.scan(getApplicationContext());
            // A null result from WifiHelper.scan leaves the open count at zero.
            if (scanResults != null) {
                for (WifiConfiguration scanResult : scanResults) {
                    if (WifiHelper.getSecurity(scanResult) == WifiSecurity.NONE)
                        ++openWifiCount;
                }
            }
            // For example, three configurations of which one has no security give the text "1".
            text = openWifiCount + "";
            color = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
            overviewAdapter.getItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.ANTISPY_WIFI)).subTitleResID = R.string.overview_antispywifi_subtitle;
            overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.ANTISPY_WIFI), text, color, true);
        } else {
            text = "??";
            color = ContextCompat.getColor(getApplicationContext(), R.color.grey);
            overviewAdapter.getItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.ANTISPY_WIFI)).subTitleResID = R.string.wifi_enable;
            overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.ANTISPY_WIFI), text, color, false);
        }
    }

    /**
     * Counts every file across all duplicate groups, not the number of groups: groups of 2 and 3
     * files give 5.
     */
    private void refreshDuplicateFiles() {
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorAccent);
        ArrayList<ArrayList<FileInfo>> duplicateFiles = Analyzer.getInstance().duplicateFiles;
        int numberOfDuplicates = 0;
        for (int i=0; i<duplicateFiles.size(); ++i) {
            numberOfDuplicates += duplicateFiles.get(i).size();
        }
        overviewAdapter.refreshItem(overviewAdapter.getPositionOfItem(OverviewAdapter.Item.DUPLICATE_FILES), numberOfDuplicates + "", color, true);
    }

    /**
     * Field initializers run before the constructor body, so list is already found when the
     * constructor adds the divider; every lookup depends on setContentView having run.
     */
    private class ViewHolder {
        PieChartView storageChartView = findViewById(R.id.storageChart);
        PieChartView ramChartView = findViewById(R.id.RAMchart);
        FancyRecyclerView list = findViewById(R.id.list);
        TextView progress;
        ViewGroup toolbar;
        TextView totalSize;
        ProgressBar progressBar;
        LinearLayout progressRoot;
        Animation shakeAnimation;
        ImageView trash;
        ImageView progressResultIcon;
        Animation ploppAnimation;
        SwipeRefreshLayout swipeRefreshLayout;

        ViewHolder() {
            list.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
            progress = findViewById(R.id.progress);
            progressRoot = findViewById(R.id.progressRoot);
            totalSize = findViewById(R.id.totalSize);
            // totalSize and progressResultIcon start hidden; onAnalysisFinished shows them and
            // ALL_TASKS_STARTED hides them again.
            totalSize.setVisibility(View.GONE);
            progressBar = findViewById(R.id.progressBar);
            shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            trash = findViewById(R.id.trash);
            progressResultIcon = findViewById(R.id.progressResultIcon);
            progressResultIcon.setVisibility(View.GONE);
            ploppAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            toolbar = findViewById(R.id.toolbar);
        }
    }

    /**
     * Handles analyzer broadcasts on the main thread in two steps: the action string is mapped to
     * a local state code, then that state drives the UI; an action outside the five handled ones
     * leaves state at -1, so nothing happens.
     */
    public class TaskEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local codes used only inside this method; they need not match any Analyzer task ids.
            final int ALL_TASKS_STARTED = 0,
                    TASK_STARTED = 1,
                    TASK_FINISHED = 2,
                    ALL_TASKS_FINISHED = 3,
                    PROGRESS_UPDATE = 4;

            int state = -1;

            switch (intent.getAction()) {
                case BroadcastHelper.TASK_STARTED:
                    state = TASK_STARTED;
                    break;
                case BroadcastHelper.TASK_FINISHED:
                    state = TASK_FINISHED;
                    break;
                case BroadcastHelper.ALL_TASKS_FINISHED:
                    state = ALL_TASKS_FINISHED;
                    break;
                case BroadcastHelper.ALL_TASKS_STARTED:
                    state = ALL_TASKS_STARTED;
                    break;
                case BroadcastHelper.PROGRESS:
                    state = PROGRESS_UPDATE;
                    break;
            }

            switch (state) {
                // A new run resets the progress area and the adapter so results from the previous
                // run are not shown while tasks are running.
                case ALL_TASKS_STARTED: {
                    viewHolder.totalSize.setVisibility(View.GONE);
                    viewHolder.progressBar.setProgress(0);
                    viewHolder.trash.clearAnimation();
                    viewHolder.progressResultIcon.clearAnimation();
                    viewHolder.progressResultIcon.setVisibility(View.GONE);

                    // Shaking trash
                    progressAnimationHandler.post(progressAnimationRunnable);
                    // Disable pull to refresh
                    viewHolder.swipeRefreshLayout.setEnabled(false);
                    overviewAdapter.reset();
                    break;
                }
                case TASK_STARTED: {
                    // Only apps, files and cache have a progress text; other ids leave it unchanged.
                    int task = intent.getExtras().getInt(BroadcastHelper.ARG_TASK);
                    switch (task) {
                        case Analyzer.TASK_CACHE:
                            viewHolder.progress.setText(R.string.progress_cache);
                            break;
                        case Analyzer.TASK_APPS:
                            viewHolder.progress.setText(R.string.progress_apps);
                            break;
                        case Analyzer.TASK_FILES:
                            viewHolder.progress.setText(R.string.progress_files);
                            break;
                    }
                    break;
                }
                case TASK_FINISHED: {
                    // Each finished task refreshes only its own rows, so the list fills in one row
                    // at a time as tasks complete.
                    int task = intent.getExtras().getInt(BroadcastHelper.ARG_TASK);
                    switch (task) {
                        case Analyzer.TASK_APPS:
                            refreshApps();
                            break;
                        case Analyzer.TASK_FILES:
                            refreshFiles();
                            break;
                        // Finishing the cache task refreshes the Wi-Fi row along with the cache row.
                        case Analyzer.TASK_CACHE:
                            refreshCache();
                            refreshWifi();
                            break;
                        // Ids without a case are ignored.
                        case Analyzer.TASK_DUPLICATED_FILES:
                            refreshDuplicateFiles();
                            break;
                    }
                    break;
                }
                case ALL_TASKS_FINISHED: {
                    LogIt.d(this, "ALL TASKS FINISHED");
                    onAnalysisFinished();
                    break;
                }
                case PROGRESS_UPDATE: {
                    // ALL_TASKS_STARTED sets the bar to 0 directly, and each update here animates
                    // from the current value to the new one.
                    int progress = intent.getExtras().getInt(BroadcastHelper.ARG_PROGRESS);
                    updateProgress(progress);
                    break;
                }
            }
        }

    }
}
