/*
 * Lists the archive files recorded in the database, with delete and share actions. The entries are
 * read once from MyDBManager's archiveDAO in onCreate and handed to ArchiveAdapter, which calls
 * back into this activity. A delete removes the file, then its database row, then the list row. A
 * share sends the zip to another app through a FileProvider URI.
 */
package de.syrolio.washandgo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.adapter.ArchiveAdapter;
import de.syrolio.washandgo.database.FileArchive;
import de.syrolio.washandgo.database.MyDBManager;
import de.priradex.abcore.tracking.TrackedActivity;
import de.priradex.abcore.utils.view.FancyRecyclerView;

import java.io.File;

/**
 * Lists the archives that were made. An archive can be deleted, and a long press shares it.
 */
public class ArchiveActivity extends TrackedActivity implements ArchiveAdapter.Listener {

    private ArchiveAdapter adapter;
    private ViewHolder viewHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setTitle(R.string.archive_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewHolder = new ViewHolder();

        adapter = new ArchiveAdapter(getApplicationContext(), this);
        viewHolder.list.setAdapter(adapter);
        // The list is loaded only here, so archives made while this screen stays open appear only
        // when it is created again.
        adapter.setItems(MyDBManager.getInstance(getApplicationContext()).archiveDAO.getAllEntries());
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

    @Override
    public void onDeleteListener(FileArchive item, int position) {
        // The result of delete is not checked, so the entry and its row are removed even if the
        // file is already missing.
        new File(item.path).delete();
        MyDBManager.getInstance(getApplicationContext()).archiveDAO.removeEntry(item);
        // The position comes from the adapter's callback, so the row removed is the one that was
        // tapped.
        adapter.removeItem(position);
    }

    @Override
    public void onShareClicked(FileArchive item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        // The authority must match a FileProvider declared by the app; the content URI lets the
        // receiving app read the file without storage access.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "de.syrolio.washandgo.fileprovider", new File(item.path)));
        // Without this read grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private class ViewHolder {
        FancyRecyclerView list;

        ViewHolder() {
            list = findViewById(R.id.list);
            list.setHasFixedSize(true);
            list.setSpacing(10);
            // The empty view takes the list's place while there are no archives.
            list.setEmptyView(findViewById(R.id.empty));
        }
    }
}
