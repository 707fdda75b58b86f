/*
 * Settings screen where each row opens a dialog, the store page or a premium prompt, and one row
 * picks the storage size above which cleanup notifications fire. The cleanup size is chosen on a
 * seek bar whose positions index the cleanupOptions byte table. It is saved as a long preference
 * and shown again in the row label. Premium-dependent parts (Wi-Fi warner checkbox, go-premium
 * banner, voucher expiry) are rebuilt in updateView on every resume, so a change of premium state
 * shows on return. A ViewHolder created right after setContentView caches the views and is shared
 * by the listeners.
 */
package de.syrolio.washandgo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.dialog.AboutUsDialogFragment;
import de.syrolio.washandgo.premium.PremiumActivity;
import de.syrolio.washandgo.premium.PremiumDialogActivity;
import de.syrolio.washandgo.premium.PremiumHelper;
import de.syrolio.washandgo.utils.AppPreferences;
import de.syrolio.washandgo.utils.FileUtils;
import de.syrolio.washandgo.utils.WifiScanner;
import de.priradex.abcore.fragments.dialogs.PrivacyDialogFragment;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.purchase.BillingHelper;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class MyPreferencesActivity extends PremiumActivity
{
  /**
   * Starts the screen from any activity with no extras, so the screen's state comes from
   * preferences and premium checks once it opens.
   */
  public static void show(Activity activity)
  {
    Intent intent = new Intent(activity, MyPreferencesActivity.class);
    activity.startActivity(intent);
  }

  /**
   * Built in onCreate and read by updateView and the dialog callback; onResume runs after
   * onCreate, so it is set by the time updateView uses it.
   */
  ViewHolder viewHolder;

  /**
   * Byte thresholds for the cleanup picker in ascending order, where seek bar position i means
   * cleanupOptions[i]: 16 entries from 0 to 5 * 1024^3, so positions run 0..15. The l suffix keeps
   * the products in long; 2048 * 1024 * 1024 = 2147483648 would pass Integer.MAX_VALUE in int
   * arithmetic.
   */
  long cleanupOptions[] = new long[]{0, 10l * 1024 * 1024, 25l * 1024 * 1024, 50l * 1024 * 1024, 75l * 1024 * 1024,
          100l * 1024 * 1024, 256l * 1024 * 1024, 512l * 1024 * 1024, 1024l * 1024 * 1024, 1536l * 1024 * 1024,
          2048l * 1024 * 1024, 2560l * 1024 * 1024, 3072l * 1024 * 1024, 3584l * 1024 * 1024, 4608l * 1024 * 1024,
          5 * 1024l * 1024 * 1024};

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preferences);

    // Must follow setContentView, since the holder's constructor looks up its views in the
    // inflated layout.
    viewHolder = new ViewHolder();

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);


    viewHolder.conPrivacy.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        PrivacyDialogFragment.show(MyPreferencesActivity.this);
      }
    });


    viewHolder.conAbout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AboutUsDialogFragment.show(MyPreferencesActivity.this);
      }
    });

    viewHolder.conCleanup.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        showCleanupSelector();
      }
    });

    viewHolder.conRate.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Tracked before the intent is tried, so the click counts even when no store can open it.
        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "SETTINGS");
        String packageName = getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme needs an app that handles it; without one startActivity throws
        // ActivityNotFoundException and the click does nothing further.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try
        {
          startActivity(intent);
        }
        catch (ActivityNotFoundException ignored)
        {
          // no store app on the device
        }
      }
    });

    // Shows the saved threshold in the row before any dialog opens; the same key is written by the
    // OK button in showCleanupSelector.
    long length = SharedPreferencesHelper.readLong(this, AppPreferences.CLEANUP_NOTIFY_MIN_SIZE);
    String sizeString = FileUtils.sizeToString(length);

    viewHolder.txtCleanupSize.setText("> " + sizeString);
  }


  /**
   * Builds the threshold dialog: the seek bar range is sized from cleanupOptions, each move
   * relabels the bar with that option's size, and only OK persists the value, so dismissing it any
   * other way leaves the preference unchanged.
   */
  private void showCleanupSelector()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.pref_notifications_cleanup_title);

    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    View content = layoutInflater.inflate(R.layout.dialog_prefs_cleanup, null);

    final SeekBar seekbar = content.findViewById(R.id.seekbar);
    // setMax takes the highest position, so 16 entries give positions 0..15 and every progress
    // value is a valid index into cleanupOptions.
    seekbar.setMax(cleanupOptions.length - 1);


    final TextView seekBarValue = content.findViewById(R.id.seekbarValue);
    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // progress stays within 0..max, so the index cannot leave the array; for example position
        // 4 formats 78643200 bytes (75 * 1024 * 1024).
        String sizeString = FileUtils.sizeToString(cleanupOptions[progress]);
        seekBarValue.setText(" > " + sizeString);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {

      }
    });

    // Finds the position whose value equals the stored threshold; a stored value not in the table
    // leaves the bar at its initial position. The listener is already attached, so a move made
    // here also sets the label.
    long minSize = SharedPreferencesHelper.readLong(this, AppPreferences.CLEANUP_NOTIFY_MIN_SIZE);
    for (int index = 0; index < cleanupOptions.length; index++)
      if (minSize == cleanupOptions[index])
      {
        seekbar.setProgress(index);
        break;
      }

    builder.setView(content);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Reads the bar only when OK is pressed, so the saved value is its final position; for
        // example position 8 saves 1073741824 bytes.
        long len = cleanupOptions[seekbar.getProgress()];

        SharedPreferencesHelper.save(getApplicationContext(), AppPreferences.CLEANUP_NOTIFY_MIN_SIZE, len);

        String sizeString = FileUtils.sizeToString(len);

        // Keeps the settings row in step with the new preference without waiting for onCreate to
        // run again.
        viewHolder.txtCleanupSize.setText("> " + sizeString);
      }
    });


    AlertDialog dialog = builder.create();
    dialog.show();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Premium state may change while another screen is in front, so the premium views are rebuilt
    // each time the screen returns.
    updateView();
  }


  // set up the premium textviews and premium view
  private void updateView()
  {
    // Final so the row listener below can capture it; the captured value is the state at this
    // resume and is replaced on the next one.
    final boolean isPremium = PremiumHelper.isPremium(getApplicationContext());
    boolean isPremiumByVoucher = PremiumHelper.isPremiumByVoucher(getApplicationContext());

    if (isPremium)
    {
      viewHolder.premiumWifi.setVisibility(View.GONE);
      viewHolder.cbWifi.setEnabled(true);
      // Only checks the box when the scanner is active; the box is not unchecked here otherwise.
      if (WifiScanner.isActive(getApplicationContext()))
        viewHolder.cbWifi.setChecked(true);

      // Replaces the listener attached on any earlier resume, so a single handler reacts to
      // toggles.
      viewHolder.cbWifi.setOnCheckedChangeListener(null);
      viewHolder.cbWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          if (isChecked)
            WifiScanner.enable(getApplicationContext());
          else
            WifiScanner.disable(getApplicationContext());
        }
      });
      viewHolder.conGoPremium.setVisibility(View.GONE);
    }

    else
    {
      // A disabled box plus a visible premium hint; tapping the row opens the premium dialog
      // instead of toggling.
      viewHolder.cbWifi.setEnabled(false);
      viewHolder.premiumWifi.setVisibility(View.VISIBLE);

      // if not premium, set up the goto premium view
      viewHolder.conGoPremium.setVisibility(View.VISIBLE);
      viewHolder.conGoPremium.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
               {
          PremiumDialogActivity.show(MyPreferencesActivity.this);
        }
      });
    }

    viewHolder.conWifiWarner.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // For premium users the row toggles the checkbox, which fires the change listener and so
        // enables or disables the scanner.
        if (isPremium)
          viewHolder.cbWifi.setChecked(!viewHolder.cbWifi.isChecked());
        else
          PremiumDialogActivity.show(MyPreferencesActivity.this);

      }
    });

    // show the premium expiry date
    // only if used a voucher (not if used subscription/billing)
    if (isPremiumByVoucher)
    {
      viewHolder.conPremium.setVisibility(View.VISIBLE);

      // The stored expiry is used as epoch milliseconds; a date that is not after now shows a dash
      // instead of a date.
      Date expDate = new Date(PremiumHelper.getPremiumExpirationDate(getApplicationContext()));

      Date now = new Date(System.currentTimeMillis());
      if (expDate.after(now))
      {
        // SHORT date style in the default locale, passed as the format argument of the thanks
        // string.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String format = dateFormat.format(expDate);
        viewHolder.txtPremiumExpiration.setText(getString(R.string.thanks_expire_testing_phase, format));
      }
      else
      {
        viewHolder.txtPremiumExpiration.setText(getString(R.string.thanks_expire_testing_phase, "-"));
      }

      viewHolder.btnGetPremium.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Tracking.trackAction(mTracker, TrackingCategories.PREMIUM_UPGRADE, TrackingActions.CLICKED, "PREMIUM_BTN_IN_SETTINGS");
          PremiumDialogActivity.show(MyPreferencesActivity.this);
        }
      });
    }
    else
    {// hide expiry date
      viewHolder.conPremium.setVisibility(View.GONE);
    }
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
        // The action bar's up arrow behaves like Back.
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  // nothing to do here
  @Override
  public void onBillingStatusUpdated(BillingHelper.State state)
  {

  }

  /**
   * Looks up each view once by id; as an inner class it calls the activity's findViewById, so it
   * can only be built after setContentView.
   */
  private class ViewHolder
  {
    View conPrivacy, conAbout, conWifiWarner, conCleanup, conPremium, conRate;
    TextView txtPremiumExpiration;
    Button btnGetPremium;
    View premiumWifi;
    CheckBox cbWifi;
    TextView txtCleanupSize;

    // for premium, if not premium
    View conGoPremium;

    ViewHolder()
    {
      this.conPrivacy = findViewById(R.id.container_privacy);
      this.conAbout = findViewById(R.id.container_about);
      this.conWifiWarner = findViewById(R.id.container_wifiwarner);
      this.conCleanup = findViewById(R.id.container_cleanup);
      this.conPremium = findViewById(R.id.container_premium);
      this.conRate = findViewById(R.id.container_rate);
      this.txtPremiumExpiration = findViewById(R.id.txtPremiumExpiration);
      this.btnGetPremium = findViewById(R.id.btn_getpremium);
      this.premiumWifi = findViewById(R.id.wifipremium);
      this.cbWifi = findViewById(R.id.cbwifi);
      this.txtCleanupSize = findViewById(R.id.cleanupSize);


      // premium layout, if not premium
      this.conGoPremium = findViewById(R.id.container_go_premium);
    }
  }
}
