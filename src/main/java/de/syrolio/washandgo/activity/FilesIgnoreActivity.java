/*
 * Shows a list of file and folder paths stored in the ignored-item table under the file type, and
 * lets the user add paths and change their flag. onCreate builds the views and adapter, then loads
 * the list. The button opens a chooser whose result comes back through onActivityResult and is
 * saved to the database. Row toggles from the adapter also write to the database. Each change ends
 * with updateView, which reloads all file-type entries and replaces the adapter's items.
 */
package de.syrolio.washandgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.adapter.FilesIgnoreAdapter;
import de.syrolio.washandgo.database.IgnoredItem;
import de.syrolio.washandgo.database.MyDBManager;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.FileUtils;
import de.priradex.abcore.tracking.TrackedActivity;
import de.priradex.abcore.utils.view.FancyRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class FilesIgnoreActivity extends TrackedActivity implements FilesIgnoreAdapter.Listener {

    /**
     * Request code that links the chooser launched by the button to the matching branch in
     * onActivityResult.
     */
    static final int INTENT_FILECHOOSER = 4;
    private FilesIgnoreAdapter adapter;
    private ViewHolder viewHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_ignore);
        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setTitle(R.string.files_ignore_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewHolder = new ViewHolder();

        adapter = new FilesIgnoreAdapter(getApplicationContext(), this);

        viewHolder.list.setAdapter(adapter);
        viewHolder.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser starts at the external storage root and reports its pick back under
                // INTENT_FILECHOOSER.
                FileUtils.openFileAndFolderChooser(FilesIgnoreActivity.this, Environment.getExternalStorageDirectory().getAbsolutePath(), INTENT_FILECHOOSER);
            }
        });

        // Fills the list once on first display, since nothing else loads it until a change occurs.
        updateView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the whole item list from the database on every call rather than editing the
     * adapter, and treats each entry's key as a file path.
     */
    private void updateView() {

        ArrayList<IgnoredItem> allPathes = MyDBManager.getInstance(getApplicationContext()).ignoredItemDAO.getAllEntries(IgnoredItem.TYPE_FILE);
        ArrayList<FileInfo> allItems = new ArrayList<>();

        for (int i=0; i<allPathes.size(); i++) {
            allItems.add(new FileInfo(new File(allPathes.get(i).key)));
        }

        adapter.setItems(allItems);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTENT_FILECHOOSER && resultCode == RESULT_OK) {
            FileInfo fileInfo = new FileInfo(new File(data.getData().getPath()));
            // The chosen path is written with flag true, then the list is reloaded so the new row
            // appears.
            MyDBManager.getInstance(getApplicationContext()).ignoredItemDAO.updateEntry(fileInfo.getPath(), IgnoredItem.TYPE_FILE, true);
            updateView();
        } else {
            // Cancelled picks and other request codes go to the superclass untouched.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSelectionChanged(FileInfo fileInfo, boolean newState) {
        // The stored flag is the inverse of the row's new state: newState true writes false, and
        // newState false writes true.
        MyDBManager.getInstance(getApplicationContext()).ignoredItemDAO.updateEntry(fileInfo.getPath(), IgnoredItem.TYPE_FILE, !newState);
        updateView();
    }

    /**
     * Looks up views in its constructor, so it must be created after setContentView, as onCreate
     * does.
     */
    private class ViewHolder {
        FancyRecyclerView list;
        FloatingActionButton fab;

        ViewHolder() {
            list = findViewById(R.id.list);
            list.setHasFixedSize(true);
            list.setSpacing(10);
            list.setEmptyView(findViewById(R.id.empty));

            fab = findViewById(R.id.fab);
        }
    }
}
