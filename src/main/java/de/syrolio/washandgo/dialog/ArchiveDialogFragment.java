/*
 * Asks the user how a list of files should be archived and where, then hands the work to
 * ArchiveInProgressDialogFragment. The files arrive serialised in the arguments, and the target
 * folder is read from shared preferences and shown relative to the external storage root. The
 * folder chooser's result updates both the preference and that label. Two radio buttons set
 * keepPathes, which the positive button passes on with the files. The back key and outside taps
 * cannot close the dialog, only its buttons.
 */
package de.syrolio.washandgo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.AppPreferences;
import de.syrolio.washandgo.utils.FileUtils;
import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.tracking.TrackedDialogFragment;

import java.util.ArrayList;

public class ArchiveDialogFragment extends TrackedDialogFragment {
  static final String ARG_FILES = "files";
  /**
   * Request code that onActivityResult matches to recognise the folder chooser's answer.
   */
  static final int INTENT_FILECHOOSER = 4;
  ViewHolder viewHolder;
  ArrayList<FileInfo> files;
  /**
   * false goes with the organisation radio and true with keeping paths; only radioClickListener
   * changes it after creation.
   */
  boolean keepPathes = false;
  String archivePath = "";

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View rootView = inflater.inflate(R.layout.dialog_archive, null);

    // show stores an ArrayList of FileInfo under ARG_FILES, which is what makes this cast hold.
    files = (ArrayList<FileInfo>) getArguments().getSerializable(ARG_FILES);
    // Read before initDialog, because initDialog puts it on screen.
    archivePath = SharedPreferencesHelper.readString(getContext(), AppPreferences.ARCHIVE_DIR);
    initDialog(rootView);

    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
    b.setView(rootView)
            .setPositiveButton(R.string.files_archive_btn_confirm, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // Only files and keepPathes are passed; the in-progress dialog reads the archive
                // folder from preferences on its own, so a folder picked here is seen through the
                // saved preference.
                ArchiveInProgressDialogFragment.show(getActivity(), files, keepPathes);
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dismiss();
              }
            });

    AlertDialog dialog = b.create();
    dialog.setTitle(R.string.files_archive_title);
    // setCancelable on the fragment blocks the back key, and setCanceledOnTouchOutside blocks taps
    // outside the window.
    setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  public static void show(FragmentActivity fragmentActivity, ArrayList<FileInfo> files) {
    ArchiveDialogFragment f = new ArchiveDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_FILES, files);
    f.setArguments(args);
    f.show(fragmentActivity.getSupportFragmentManager(), "ArchiveDialogFragment");
  }

  private void initDialog(View rootView) {
    viewHolder = new ViewHolder(rootView);

    // The subtitle is formatted with the number of files to archive.
    viewHolder.subTitle.setText(getString(R.string.files_archive_subtitle, files.size()));

    viewHolder.radioOrganisation.setOnClickListener(radioClickListener);
    viewHolder.radioKeepPathes.setOnClickListener(radioClickListener);
    // Checking radioOrganisation matches the default keepPathes = false. setChecked does not fire
    // the click listener, so both must agree.
    viewHolder.radioOrganisation.setChecked(true);

    String external = Environment.getExternalStorageDirectory().getAbsolutePath();
    // With storage root /storage/emulated/0, a saved path /storage/emulated/0/Archive shows as
    // /Archive; a path outside the root is shown whole.
    viewHolder.path.setText(archivePath.replace(external, ""));
    // The host activity hands the chooser's answer on to onActivityResult below.
    viewHolder.location.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FileUtils.openFolderChooser(getActivity(), archivePath, INTENT_FILECHOOSER);
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == INTENT_FILECHOOSER && resultCode == Activity.RESULT_OK) {
      LogIt.d(this, "selected path = " + data.getData());
      // The chooser's Uri path becomes the new folder and is persisted, so later dialogs and the
      // in-progress dialog start from it.
      this.archivePath = data.getData().getPath();

      SharedPreferencesHelper.save(getContext(), AppPreferences.ARCHIVE_DIR, archivePath);

      String external = Environment.getExternalStorageDirectory().getAbsolutePath();
      viewHolder.path.setText(archivePath.replace(external, ""));
    } else {
      // Any other request or a cancelled chooser goes to the default handling, and the shown path
      // stays as it was.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Maps the clicked radio's id to keepPathes; clicks from any other id leave the flag unchanged.
   */
  View.OnClickListener radioClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.archive_organisation:
          keepPathes = false;
          break;
        case R.id.archive_keep_pathes:
          keepPathes = true;
          break;
      }
    }
  };

  /**
   * Holds the views for the subtitle, both radios, the path label and the clickable location area.
   */
  private class ViewHolder {
    TextView subTitle;
    View location;
    RadioButton radioOrganisation, radioKeepPathes;
    TextView path;

    public ViewHolder(View v) {
      subTitle = v.findViewById(R.id.files_archive_organisation);
      radioOrganisation = v.findViewById(R.id.archive_organisation);
      radioKeepPathes = v.findViewById(R.id.archive_keep_pathes);
      path = v.findViewById(R.id.files_archive_location);
      location = v.findViewById(R.id.location);
    }
  }
}
