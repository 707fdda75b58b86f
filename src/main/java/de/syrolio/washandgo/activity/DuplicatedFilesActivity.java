package de.syrolio.washandgo.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.adapter.DuplicatedFileAdapter;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.model.FileInfo;
import de.priradex.abcore.tracking.TrackedActivity;
import de.priradex.abcore.utils.view.FancyRecyclerView;

import java.util.ArrayList;

public class DuplicatedFilesActivity extends TrackedActivity implements DuplicatedFileAdapter.Listener
{

  ViewHolder viewHolder;
  private DuplicatedFileAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_duplicated_files);
    setSupportActionBar(findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.overview_duplicate_files_title);

    viewHolder = new ViewHolder();
    // The adapter edits the Analyzer's own list, so the overview card follows every deletion.
    adapter = new DuplicatedFileAdapter(this, Analyzer.getInstance().duplicateFiles, this);
    viewHolder.list.setAdapter(adapter);
    updateSize();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
      {
        onBackPressed();
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onFileDeleted()
  {
    updateSize();
  }

  /**
   * Counts every file of every group, as the overview card does.
   */
  private void updateSize()
  {
    int numberOfDuplicates = 0;
    for (ArrayList<FileInfo> group : Analyzer.getInstance().duplicateFiles)
    {
      numberOfDuplicates += group.size();
    }
    viewHolder.size.setText(getString(R.string.duplicate_files_size, numberOfDuplicates));
  }

  private class ViewHolder
  {
    ViewHolder()
    {
      list.setHasFixedSize(true);
    }
    FancyRecyclerView list = findViewById(R.id.list);
    TextView size = findViewById(R.id.size);
  }
}
