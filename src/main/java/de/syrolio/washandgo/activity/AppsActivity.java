/*
 * Shows the analysed apps from Analyzer in an AppsAdapter and lets the user narrow, sort, select
 * and uninstall them. The two type checkboxes and the sort spinner all lead to updateView.
 * updateView hands the adapter's full list, the checkbox map and the spinner position to
 * FilterUtils.applyAppFilter, then refreshes the selection count. onCreate only wires the views,
 * and the list is first filled in onResume, after apps that have gone are dropped. The uninstall
 * button passes the current selection to SystemUtils.uninstall, and the menu selects or clears
 * every row.
 */
package de.syrolio.washandgo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.adapter.AppsAdapter;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.model.AppInfo;
import de.syrolio.washandgo.utils.FilterUtils;
import de.syrolio.washandgo.utils.SystemUtils;
import de.syrolio.washandgo.utils.UserStatsHelper;
import de.priradex.abcore.tracking.TrackedActivity;
import de.priradex.abcore.utils.view.FancyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the analysed apps, filtered by type and sorted by the spinner's mode, and uninstalls the
 * selected ones.
 */
public class AppsActivity extends TrackedActivity implements AppsAdapter.Listener {

    private AppsAdapter adapter;
    private ViewHolder viewHolder;
    /**
     * One checkbox per AppInfo.Type, keyed by the type's name as FilterUtils.applyAppFilter reads it.
     */
    private HashMap<String, CheckBox> checkboxes = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.overview_apps_title_alternative);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewHolder = new ViewHolder();

        // Usage stats count as readable only when the device offers them and no permission is
        // still missing, so the adapter can tell whether usage data can be shown.
        boolean hasUsageStats = UserStatsHelper.hasUStatsAbility() && !UserStatsHelper.needsUStatsPermission(getApplicationContext());
        adapter = new AppsAdapter(getApplicationContext(), Analyzer.getInstance().allApps, this, hasUsageStats);
        viewHolder.list.setAdapter(adapter);

        // The map keys are the enum names, so the USER box is found under "USER" and the SYSTEM
        // box under "SYSTEM"; a type without a box here has no entry in the map.
        checkboxes.put(AppInfo.Type.USER.name(), viewHolder.filterUser);
        checkboxes.put(AppInfo.Type.SYSTEM.name(), viewHolder.filterSystem);
        CompoundButton.OnCheckedChangeListener filterListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateView();
            }
        };
        viewHolder.filterUser.setOnCheckedChangeListener(filterListener);
        viewHolder.filterSystem.setOnCheckedChangeListener(filterListener);

        // The spinner's position is the index applyAppFilter takes, so it offers only the modes
        // known on the running API: size exists below 26, usage from 26 on.
        ArrayList<String> modes = new ArrayList<>();
        // For example, on API 25 the spinner holds size, date, name, while on API 26 it holds
        // date, name, usage, so position 0 stands for size on the first and date on the second.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            modes.add(getString(R.string.apps_sort_size));
        }
        modes.add(getString(R.string.apps_sort_date));
        modes.add(getString(R.string.apps_sort_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            modes.add(getString(R.string.apps_sort_usage));
        }
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modes);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewHolder.sorting.setAdapter(sortAdapter);
        viewHolder.sorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        viewHolder.uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.uninstall(AppsActivity.this, adapter.getSelectedApps());
            }
        });
        // onResume fills the list.
    }

    /**
     * Back from the system's uninstall dialog, apps that are gone leave the list and the analysis.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter holds Analyzer's own list, so this takes the apps out of the analysis too.
        for (AppInfo info : SystemUtils.getUninstalledApps(getApplicationContext(), adapter.getAllItems())) {
            adapter.onItemRemoved(info);
        }
        // This runs on every return to the screen, so the filter and sort are applied again after
        // each uninstall round.
        updateView();
    }

    private void updateView() {
        // The filter starts again from getAllItems every time, so unticking a box and ticking it
        // again brings the same apps back.
        adapter.setFilteredItems(FilterUtils.applyAppFilter(adapter.getAllItems(), checkboxes, viewHolder.sorting.getSelectedItemPosition()));
        onSelectionChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_select_all:
                // Selecting in bulk does not redraw the rows or update the count by itself, so
                // both are done here.
                adapter.selectAll();
                adapter.notifyDataSetChanged();
                onSelectionChanged();
                return true;
            case R.id.menu_deselect_all:
                // Clearing works like selecting all: the rows are redrawn and the count drops to
                // zero.
                adapter.deselectAll();
                adapter.notifyDataSetChanged();
                onSelectionChanged();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onIconClicked(AppInfo info) {
        // Opens the system settings page of the app, addressed by a URI such as "package:"
        // followed by its package name.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + info.getPackageName())));
    }

    @Override
    public void onSelectionChanged() {
        viewHolder.selected.setText(getString(R.string.apps_selected, adapter.getSelectedApps().size()));
    }

    private class ViewHolder {
        FancyRecyclerView list;
        CheckBox filterUser;
        CheckBox filterSystem;
        Spinner sorting;
        TextView selected;
        Button uninstall;

        /**
         * The lookups need the layout, so the holder must only be built after setContentView.
         */
        ViewHolder() {
            list = findViewById(R.id.list);
            list.setHasFixedSize(true);
            filterUser = findViewById(R.id.filter_user);
            filterSystem = findViewById(R.id.filter_system);
            sorting = findViewById(R.id.sorting);
            selected = findViewById(R.id.selected);
            uninstall = findViewById(R.id.uninstall);
        }
    }
}
