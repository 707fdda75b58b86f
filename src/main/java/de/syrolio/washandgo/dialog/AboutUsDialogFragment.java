/*
 * Shows an about dialog with a website link, a support mail, a newsletter dialog and a list of
 * other apps. onCreateDialog inflates the layout and initDialog binds its views through the
 * ViewHolder. initDialog also registers the fragment itself as the click listener, and onClick
 * tells the sources apart by comparing the clicked view with the held references. Each action is
 * tracked through Tracking before it runs. The support mail attaches a logcat dump from
 * generateLog when that method returns a file.
 */
package de.syrolio.washandgo.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.priradex.abcore.fragments.dialogs.NewsletterDialogFragment;
import de.priradex.abcore.fragments.dialogs.about.OtherAppsView;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.priradex.abcore.utils.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class AboutUsDialogFragment extends TrackedDialogFragment implements View.OnClickListener {

  ViewHolder mViewHolder;
  OtherAppsView otherAppsView;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // No parent is passed; the view is placed in the dialog's window through setView below.
    View rootView = inflater.inflate(R.layout.dialog_aboutus, null);
    initDialog(rootView);
    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
    b.setView(rootView);

    return b.create();
  }

  /**
   * Static entry point that needs only the host activity, since this dialog reads nothing from its
   * argument bundle.
   */
  public static void show(FragmentActivity fragmentActivity) {
    AboutUsDialogFragment f = new AboutUsDialogFragment();
    Bundle args = new Bundle();
    f.setArguments(args);
    f.show(fragmentActivity.getSupportFragmentManager(), "AboutUsDialogFragment");
  }

  private void initDialog(View rootView) {
    mViewHolder = new ViewHolder(rootView);

    // imgIcon is a TextView, so the app name appears as its text.
    mViewHolder.imgIcon.setText(getString(R.string.app_name));
    mViewHolder.txtWebsite.setOnClickListener(this);

    mViewHolder.btnNewsletter.setOnClickListener(this);
    mViewHolder.btnContact.setOnClickListener(this);

    // The "washandgo" key is handed to OtherAppsView together with the list and its title view;
    // the field keeps the object referenced while the dialog lives.
    otherAppsView = new OtherAppsView(mViewHolder.listOtherApps, mViewHolder.txtOtherAppsTitle, "washandgo");

  }

  @Override
  public void onClick(View view) {
    // Matching uses the ViewHolder references, so it relies on initDialog having set mViewHolder;
    // a click from any other view does nothing.
    if (view.equals(mViewHolder.txtWebsite)) {
      Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "WEBSITE");
      // Website oeffnen
      String url = getResources().getString(R.string.c_core_url_visit);
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.setData(Uri.parse(url));
      startActivity(i);
      // Closing after starting the viewer means no stale about dialog is left when the user comes
      // back.
      dismiss();
    } else if (view.equals(mViewHolder.btnContact)) {
      Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "SUPPORT");

      // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail addresses.
      Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.m_core_dialog_about_mail), null));
      // For version code 42 the subject reads "[AppName] Support Version 42".
      i.putExtra(Intent.EXTRA_SUBJECT,
              "[" + AppInfo.getApplicationName(getContext()) + "] " + "Support Version " + AppInfo.getVersionCode(getContext()));
      i.putExtra(Intent.EXTRA_TEXT, getString(R.string.m_core_dialog_rating_mail_content, AppInfo.getSystemSpecification()) + "\n");

      // On null the mail is still sent, only without an attachment.
      final File logFile = generateLog();
      if (logFile != null)
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));

      startActivity(Intent.createChooser(i, getString(R.string.m_core_dialog_rating_mail_intent)));
      dismiss();
    } else if (view.equals(mViewHolder.btnNewsletter)) {
      Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "NEWSLETTER");
      NewsletterDialogFragment.show(getActivity());
    }
  }



  /**
   * Makes sure the folder under the external storage root exists and starts logcat, which writes
   * to a file named by the current epoch milliseconds, e.g. washandgo_log_1500000000000.log.
   * Returns that File once the process has been started, or null when exec throws IOException.
   */
  File generateLog() {
    File rootDir = new File(Environment.getExternalStorageDirectory(), "MyFolder");
    if (!rootDir.exists()) {
      rootDir.mkdir();
    }

    String name = "washandgo_log_" + (new Date()).getTime() + ".log";
    File logFile = new File(rootDir, name);

    try {
      // "-d" dumps the log and exits, "-f" writes to the file and "-v time" prefixes each line with
      // a timestamp. The filters keep ActivityManager at warning and above and myapp at debug and
      // above.
      String[] cmd = new String[] {"logcat", "-d", "-f", logFile.getAbsolutePath(), "-v", "time", "ActivityManager:W", "myapp:D"};

      Runtime.getRuntime().exec(cmd);

      return logFile;

    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Looks up the dialog's views once; its constructor also fills the version line, so it needs the
   * fragment to be attached to a context.
   */
  private class ViewHolder {
    Button btnNewsletter, btnContact;
    TextView txtVersion, txtWebsite;
    TextView imgIcon;
    TextView txtOtherAppsTitle;
    RecyclerView listOtherApps;

    public ViewHolder(View v) {
      btnContact = v.findViewById(R.id.btn_contact);
      btnNewsletter = v.findViewById(R.id.btn_newsletter);

      txtVersion = v.findViewById(R.id.txt_version);
      txtVersion.setText(
              getResources().getString(R.string.m_core_dialog_about_vers, AppInfo.getVersionCode(AboutUsDialogFragment.this.getContext())));

      txtWebsite = v.findViewById(R.id.txt_website);
      imgIcon = v.findViewById(R.id.img_icon);
      txtOtherAppsTitle = v.findViewById(R.id.txt_otherappstitle);
      listOtherApps = v.findViewById(R.id.list_otherapps);
    }

  }
}
