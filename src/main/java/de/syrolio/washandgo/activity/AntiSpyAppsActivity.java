package de.syrolio.washandgo.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.adapter.AntiSpyAdapter;
import de.syrolio.washandgo.adapter.AppsAdapter;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.model.AppInfo;
import de.syrolio.washandgo.model.AppPermission;
import de.syrolio.washandgo.utils.FilterUtils;
import de.syrolio.washandgo.utils.PermissionManager;
import de.syrolio.washandgo.utils.SystemUtils;
import de.priradex.abcore.tracking.TrackedActivity;
import de.priradex.abcore.utils.view.FancyRecyclerView;

import java.util.HashMap;

/**
 * Lists the user apps with their risk level and permissions, filtered by the most sensible
 * permissions, and uninstalls the selected ones.
 */
public class AntiSpyAppsActivity extends TrackedActivity implements AppsAdapter.Listener {

    private AntiSpyAdapter adapter;
    private ViewHolder viewHolder;
    /**
     * One checkbox per permission of PermissionManager.mostSensibleReadingPermission, keyed by its
     * id as FilterUtils.applyAntiSpyFilter reads it.
     */
    private HashMap<String, CheckBox> checkboxes = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antispy_apps);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.overview_antispyapps_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewHolder = new ViewHolder();

        // The adapter opens its permission dialogs on this context, so it gets the activity.
        adapter = new AntiSpyAdapter(this, Analyzer.getInstance().allApps, this);
        viewHolder.list.setAdapter(adapter);

        CompoundButton.OnCheckedChangeListener filterListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateView();
            }
        };
        for (String id : PermissionManager.mostSensibleReadingPermission) {
            AppPermission permission = PermissionManager.getInstance().getPermissionInfo(id, getPackageManager());
            CheckBox checkBox = new CheckBox(this);
            // A permission the package manager does not describe is labelled with its id.
            checkBox.setText(permission != null ? permission.name : id);
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(filterListener);
            viewHolder.filters.addView(checkBox);
            checkboxes.put(id, checkBox);
        }

        viewHolder.uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.uninstall(AntiSpyAppsActivity.this, adapter.getSelectedApps());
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
        updateView();
    }

    private void updateView() {
        adapter.setFilteredItems(FilterUtils.applyAntiSpyFilter(adapter.getAllItems(), checkboxes));
        viewHolder.size.setText(getString(R.string.overview_antispyapps_text, adapter.getHighlyRiskApps().size()));
        onSelectionChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * AntiSpyAdapter never calls this: a tap on the icon expands the row.
     */
    @Override
    public void onIconClicked(AppInfo info) {
    }

    @Override
    public void onSelectionChanged() {
        viewHolder.selected.setText(getString(R.string.apps_selected, adapter.getSelectedApps().size()));
    }

    private class ViewHolder {
        FancyRecyclerView list;
        ViewGroup filters;
        TextView size;
        TextView selected;
        Button uninstall;

        ViewHolder() {
            list = findViewById(R.id.list);
            list.setHasFixedSize(true);
            filters = findViewById(R.id.filters);
            size = findViewById(R.id.size);
            selected = findViewById(R.id.selected);
            uninstall = findViewById(R.id.uninstall);
        }
    }
}
