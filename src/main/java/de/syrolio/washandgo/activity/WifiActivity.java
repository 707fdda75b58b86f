/*
 * Lists the device's Wi-Fi configurations from WifiHelper.scan, counts those whose security is
 * NONE, shows that count and turns the app bar red when it is above zero. The list is reloaded at
 * creation, after returning from the system Wi-Fi settings, and after the FAB removes selected
 * networks. The FAB removal path is wired only up to API 22; newer devices hide the FAB and keep
 * the restricted view and the settings link. A start extra of 5 opens an info dialog on launch.
 */
package de.syrolio.washandgo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.adapter.WifiAdapter;
import de.syrolio.washandgo.model.WifiSecurity;
import de.syrolio.washandgo.utils.WifiHelper;
import de.priradex.abcore.tracking.TrackedActivity;
import de.priradex.abcore.utils.view.FancyRecyclerView;

import java.util.List;

public class WifiActivity extends TrackedActivity
{

  ViewHolder viewHolder;
  private WifiAdapter adapter;
  static final  String TAG = "WifiScanner";
  /**
   * Request code for the Wi-Fi settings screen; onActivityResult reloads the list only for this
   * code.
   */
  public static final int SETTINGS_INTENT_ID = 100;
  /**
   * Value of the start extra that makes onCreate open the info dialog.
   */
  public static final int INTENT_SHOW_DIALOG = 5;
  public static final String INTENT_START_COMMAND = "start";


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wifi);
    setSupportActionBar(findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.wifi_title);
    
    // Order matters: views are found first, initView then creates the adapter, and only then can
    // updateConfigurations fill it.
    viewHolder = new ViewHolder();
    initView();
    updateConfigurations();
    if (getIntent().getExtras() != null)
    {
      // getInt returns 0 for a missing key, so only an explicit 5 opens the dialog, after which
      // the extra is dropped from the intent.
      if (getIntent().getExtras().getInt(INTENT_START_COMMAND) == INTENT_SHOW_DIALOG)
      {
        this.showInfoDialog();
        getIntent().removeExtra(INTENT_START_COMMAND);
      }
    }
  }

  /**
   * Html.fromHtml(String, int) exists from API 24; flag 0 is the legacy mode, matching the
   * one-argument form used on older releases.
   */
  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(String msg)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      return Html.fromHtml(msg, 0);
    else
      return Html.fromHtml(msg);

  }

  private void showInfoDialog()
  {
    // Not cancelable, so the user must press the button; the handler is empty because closing the
    // dialog is all it has to do.
    new AlertDialog.Builder(this).setTitle(R.string.wifi_popup_title).setMessage(fromHtml(getString(R.string.wifi_popup_msg))).setIcon(R.drawable.ic_wifi_unsecure).setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
    }).show();
  }

  private void initView()
  {
    adapter = new WifiAdapter(getApplicationContext());
    viewHolder.list.setAdapter(adapter);
    viewHolder.gotoSettings.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent, SETTINGS_INTENT_ID);
      }
    });

    // LOLLIPOP_MR1 is API 22, so from API 23 on the FAB is hidden and the restricted view stays;
    // below that the view is hidden and the FAB removes networks.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
    {
      viewHolder.fab.setVisibility(View.GONE);
    }
    else
    {
      viewHolder.restricted.setVisibility(View.GONE);
      viewHolder.fab.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Each selected configuration is disabled, removed and the configuration saved; the list
          // is reloaded once after the loop.
          for (WifiConfiguration config : adapter.getSelectedItems())
          {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiMgr.disableNetwork(config.networkId);
            wifiMgr.removeNetwork(config.networkId);
            wifiMgr.saveConfiguration();
          }
          updateConfigurations();
        }
      });
    }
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

  private void updateConfigurations()
  {
    // A null result leaves the adapter, the count text and the app bar colour as they were.
    List<WifiConfiguration> items = WifiHelper.scan(getApplicationContext());
    if (items != null)
    {
      adapter.setItems(items);
      // For example, three configurations with one of security NONE set the text to 1 and the app
      // bar to red_dark; a count of zero gives colorPrimary.
      int unsecuredNetworks = 0;
      for (WifiConfiguration configuration : items)
      {
        if (WifiHelper.getSecurity(configuration) == WifiSecurity.NONE)
          unsecuredNetworks++;
      }

      viewHolder.size.setText(getString(R.string.wifi_size, unsecuredNetworks));
      if (unsecuredNetworks > 0)
        viewHolder.htab_appbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red_dark));
      else
        viewHolder.htab_appbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The result code is ignored; any return from the settings screen reloads, since networks may
    // have changed there.
    if (requestCode == SETTINGS_INTENT_ID)
    {
      updateConfigurations();

    }
  }

  /**
   * Caches the views after setContentView; gotoSettings is the view with id delete.
   */
  private class ViewHolder
  {
    FancyRecyclerView list;
    TextView gotoSettings;
    FloatingActionButton fab;
    TextView size;
    View restricted;
    AppBarLayout htab_appbar;

    ViewHolder()
    {
      list = findViewById(R.id.list);
      list.setHasFixedSize(true);
      gotoSettings = findViewById(R.id.delete);
      fab = findViewById(R.id.fab);
      size = findViewById(R.id.size);
      restricted = findViewById(R.id.restricted);
      htab_appbar = findViewById(R.id.htab_appbar);
    }
  }
}
