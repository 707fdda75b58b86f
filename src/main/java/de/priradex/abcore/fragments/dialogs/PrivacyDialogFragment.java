/*
 * Shows a dialog with a checkbox that switches analytics tracking on or off, and a text link that
 * opens its own text as a web address. The checkbox starts from the stored tracking setting and
 * writes each change back through Tracking.setTrackingEnabled. The single Ok button only closes
 * the dialog.
 */
package de.priradex.abcore.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.priradex.abcore.R;
import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;

public class PrivacyDialogFragment extends TrackedDialogFragment {
  
  ViewHolder holder;
  
  private class ViewHolder {
    CheckBox checkBox;
    TextView link;
    
    ViewHolder(final View content) {
      this.checkBox = content.findViewById(R.id.checkbox);
      this.link = content.findViewById(R.id.link);
    }
  }
  
  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater inflater = this.getActivity().getLayoutInflater();
    final View content = inflater.inflate(R.layout.dialog_privacy, null);
    
    holder = new ViewHolder(content);
    // The listener is cleared before setChecked so that putting in the stored value does not count
    // as a user change, and so writes no setting and sends no tracking event.
    holder.checkBox.setOnCheckedChangeListener(null);
    holder.checkBox.setChecked(Tracking.isTrackingEnabled(getContext()));
    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The logged opt-out value is read before the new setting is written, so it shows the
        // state from before the click. The same ANALYTICS_DISABLE event is sent whether the box
        // was checked or unchecked.
        LogIt.d(this, "set app opt out: " + GoogleAnalytics.getInstance(getContext()).getAppOptOut());
        Tracking.trackAction(mTracker, TrackingCategories.GENERAL, TrackingActions.CLICKED, "ANALYTICS_DISABLE");
        Tracking.setTrackingEnabled(getContext(), isChecked);
      }
    });
    
    holder.link.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The link's displayed text is itself parsed as the address, so the layout text must be a
        // full URL.
        final Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.link.getText().toString()));
        startActivity(browse);
      }
    });
    
    return new AlertDialog.Builder(this.getActivity()).setView(content).setTitle(R.string.m_core_dialog_privacy_title)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            PrivacyDialogFragment.this.dismiss();
          }
        }).create();
  }
  
  public static void show(final FragmentActivity activity) {
    final PrivacyDialogFragment dialog = new PrivacyDialogFragment();
    dialog.show(activity.getSupportFragmentManager(), "PrivacyDialogFragment");
  }
}
