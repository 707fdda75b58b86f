package de.syrolio.washandgo.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.adapter.CacheAdapter;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.database.IgnoredItem;
import de.syrolio.washandgo.database.MyDBManager;
import de.syrolio.washandgo.model.CacheItem;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.FileUtils;
import de.priradex.abcore.tracking.TrackedActivity;
import de.priradex.abcore.utils.view.FancyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CacheActivity extends TrackedActivity implements CacheAdapter.Listener
{

  ViewHolder viewHolder;
  private CacheAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cache);
    setSupportActionBar(findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.overview_cache_title);

    viewHolder = new ViewHolder();
    // The adapter gets the activity, as its WhatsApp dialog needs a themed window context.
    adapter = new CacheAdapter(this, createItems(), this);
    viewHolder.list.setAdapter(adapter);
    viewHolder.fab.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        clean();
      }
    });
    updateSizes();
  }

  /**
   * The WhatsApp files and the downloads are the user's own, so they are not preselected.
   */
  private ArrayList<CacheItem> createItems()
  {
    ArrayList<CacheItem> items = new ArrayList<>();
    items.add(new CacheItem(CacheItem.ID_GALLERY, R.string.cache_gallery, R.drawable.ic_photo_white_48dp, true));
    items.add(new CacheItem(CacheItem.ID_WHATSAPP, R.string.cache_whatsapp_outdated, R.drawable.ic_insert_drive_file_white_48dp, false));
    items.add(new CacheItem(CacheItem.ID_EMPTY_FOLDERS, R.string.cache_empty_folders, R.drawable.ic_folder, true));
    items.add(new CacheItem(CacheItem.ID_PLAY_SERVICES, R.string.cache_play_services, R.drawable.ic_cache, true));
    items.add(new CacheItem(CacheItem.ID_GOOGLE_MAPS, R.string.cache_google_maps, R.drawable.ic_cache, true));
    items.add(new CacheItem(CacheItem.ID_YOUTUBE, R.string.cache_youtube, R.drawable.ic_movie_white_48dp, true));
    items.add(new CacheItem(CacheItem.ID_INSTALL, R.string.cache_installation_files, R.drawable.ic_apps, true));
    items.add(new CacheItem(CacheItem.ID_DOWNLOAD, R.string.cache_downloads, R.drawable.ic_folder, false));

    HashMap<String, IgnoredItem> ignoredItems = MyDBManager.getInstance(getApplicationContext()).ignoredItemDAO.getAllEntriesMap(IgnoredItem.TYPE_CACHE);
    for (CacheItem item : items)
    {
      item.isIgnored = ignoredItems.containsKey(IgnoredItem.getCacheKey(item.id));
      item.isSelected = item.preSelected;
    }
    return items;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.cache, menu);
    return true;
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
      case R.id.menu_select_all:
      {
        adapter.selectAll();
        adapter.notifyDataSetChanged();
        return true;
      }
      case R.id.menu_deselect_all:
      {
        adapter.deselectAll();
        adapter.notifyDataSetChanged();
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * The same figures that Analyzer.getAllCacheSize adds up, the downloads measured live.
   */
  private void updateSizes()
  {
    Analyzer analyzer = Analyzer.getInstance();
    for (CacheItem item : adapter.getItems())
    {
      switch (item.id)
      {
        case CacheItem.ID_GALLERY:
          item.size = analyzer.getGalleryThumbnailSize();
          break;
        case CacheItem.ID_WHATSAPP:
          item.size = analyzer.getSizeOfOutdatedWhatsappFiles();
          break;
        case CacheItem.ID_EMPTY_FOLDERS:
          item.size = analyzer.getSizeOfEmptyFolders();
          break;
        case CacheItem.ID_PLAY_SERVICES:
          item.size = analyzer.getSizeOfPlayServicesCache();
          break;
        case CacheItem.ID_GOOGLE_MAPS:
          item.size = analyzer.getSizeOfGoogleMapsCache();
          break;
        case CacheItem.ID_YOUTUBE:
          item.size = analyzer.getSizeOfYoutubeCache();
          break;
        case CacheItem.ID_INSTALL:
          item.size = analyzer.getSizeOfInstallationFiles();
          break;
        case CacheItem.ID_DOWNLOAD:
          item.size = FileUtils.sizeOfDirectory(getDownloadsFolder());
          break;
      }
    }
    viewHolder.size.setText(FileUtils.sizeToString(analyzer.getAllCacheSize(getApplicationContext())));
    adapter.notifyDataSetChanged();
  }

  /**
   * Deletes what each selected item stands for, then measures the folders again, so the Analyzer
   * and with it the overview card hold what is left.
   */
  private void clean()
  {
    Analyzer analyzer = Analyzer.getInstance();
    for (CacheItem item : adapter.getSelectedItems())
    {
      switch (item.id)
      {
        case CacheItem.ID_GALLERY:
          FileUtils.deleteContentOfDirectory(FileUtils.PATH_TO_GALLERY_THUMBNAILS);
          break;
        case CacheItem.ID_WHATSAPP:
          deleteFiles(analyzer.outdatedWhatsAppFiles);
          break;
        case CacheItem.ID_EMPTY_FOLDERS:
          deleteFiles(analyzer.emptyFolders);
          break;
        case CacheItem.ID_PLAY_SERVICES:
          FileUtils.deleteContentOfDirectory(FileUtils.PATH_TO_PLAY_SERVICES_CACHE);
          break;
        case CacheItem.ID_GOOGLE_MAPS:
          FileUtils.deleteContentOfDirectory(FileUtils.PATH_TO_GOOGLE_MAPS_CACHE);
          break;
        case CacheItem.ID_YOUTUBE:
          FileUtils.deleteContentOfDirectory(FileUtils.PATH_TO_YOUTUBE_CACHE);
          break;
        case CacheItem.ID_INSTALL:
          deleteFiles(analyzer.installationFiles);
          break;
        case CacheItem.ID_DOWNLOAD:
          FileUtils.deleteContentOfDirectory(getDownloadsFolder().getPath());
          break;
      }
    }
    analyzer.sizeOfGalleryThumbnails = FileUtils.sizeOfDirectory(new File(FileUtils.PATH_TO_GALLERY_THUMBNAILS));
    analyzer.sizeOfPlayServiceCache = FileUtils.sizeOfDirectory(new File(FileUtils.PATH_TO_PLAY_SERVICES_CACHE));
    analyzer.sizeOfGoogleMapsCache = FileUtils.sizeOfDirectory(new File(FileUtils.PATH_TO_GOOGLE_MAPS_CACHE));
    analyzer.sizeOfYoutubeCache = FileUtils.sizeOfDirectory(new File(FileUtils.PATH_TO_YOUTUBE_CACHE));
    updateSizes();
  }

  /**
   * Files that are gone leave the list; one that could not be deleted stays in it.
   */
  private void deleteFiles(ArrayList<FileInfo> files)
  {
    Iterator<FileInfo> it = files.iterator();
    while (it.hasNext())
    {
      File file = it.next().getFile();
      file.delete();
      if (!file.exists())
      {
        it.remove();
      }
    }
  }

  private File getDownloadsFolder()
  {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
  }

  private class ViewHolder
  {
    FancyRecyclerView list;
    FloatingActionButton fab;
    TextView size;

    ViewHolder()
    {
      list = findViewById(R.id.list);
      list.setHasFixedSize(true);
      fab = findViewById(R.id.fab);
      size = findViewById(R.id.size);
    }
  }
}
