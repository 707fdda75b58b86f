/*
 * Runs the archiving of the passed files in a background AsyncTask and shows its progress.
 * onCreateDialog reads the files, keepPathes and the archive folder, sets the bar to one step per
 * file and starts the task at once. FileUtils.zip reports through a ProgressListener and receives
 * the shared isCanceled flag, which onDestroyView sets when the dialog goes away. After a
 * successful zip, the task removes the files from Analyzer's list and from storage and records the
 * archive in the database. onPostExecute then shows the output folder and refreshes FilesActivity,
 * or reports an error and closes.
 */
package de.syrolio.washandgo.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.activity.FilesActivity;
import de.syrolio.washandgo.analysis.Analyzer;
import de.syrolio.washandgo.database.FileArchive;
import de.syrolio.washandgo.database.MyDBManager;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.AppPreferences;
import de.syrolio.washandgo.utils.FileUtils;
import de.syrolio.washandgo.utils.ProgressListener;
import de.syrolio.washandgo.utils.SystemUtils;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.tracking.TrackedDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ArchiveInProgressDialogFragment extends TrackedDialogFragment {
  static final String ARG_FILES = "files";
  static final String ARG_KEEPPATHES = "pathes";

  ViewHolder viewHolder;
  ArrayList<FileInfo> files;
  boolean keepPathes = false;
  String archivePath = "";
  String archiveFile = null;

  /**
   * Atomic because the UI thread sets it in onDestroyView while the background thread reads it.
   */
  private AtomicBoolean isCanceled = new AtomicBoolean(false);
  /**
   * Set in onPostExecute; onDestroyView uses it to tell whether closing interrupted the work.
   */
  private boolean archivingCompleted = false;

  MyAsyncTask asyncTask;

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View rootView = inflater.inflate(R.layout.dialog_archiveinprogress, null);

    files = (ArrayList<FileInfo>) getArguments().getSerializable(ARG_FILES);
    archivePath = SharedPreferencesHelper.readString(getContext(), AppPreferences.ARCHIVE_DIR);
    keepPathes = getArguments().getBoolean(ARG_KEEPPATHES);

    initDialog(rootView);

    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
    b.setView(rootView);

    AlertDialog dialog = b.create();
    setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    viewHolder.status.setText(R.string.files_archive_status_in_progress);
    // The maximum equals the file count, so the bar value is the number of files handled.
    viewHolder.progress.setMax(files.size());
    viewHolder.progress.setProgress(0);

    asyncTask = new MyAsyncTask();
    asyncTask.execute();
    return dialog;
  }

  @Override
  public void onDestroyView() {
    // Set on every teardown so that a running task sees it; once the task has finished it has no
    // further effect.
    isCanceled.set(true);

    if (!archivingCompleted)
      Toast.makeText(getContext(), R.string.files_archive_canceled, Toast.LENGTH_SHORT).show();
    super.onDestroyView();

  }

  public static void show(FragmentActivity fragmentActivity, ArrayList<FileInfo> files, boolean keepPathes) {
    ArchiveInProgressDialogFragment f = new ArchiveInProgressDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_FILES, files);
    args.putBoolean(ARG_KEEPPATHES, keepPathes);
    f.setArguments(args);
    f.show(fragmentActivity.getSupportFragmentManager(), "ArchiveInProgressDialogFragment");
  }

  private void initDialog(View rootView) {
    viewHolder = new ViewHolder(rootView);

    viewHolder.conSend2Phone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the store listing for the app with this package id.
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.syrolio.sendtophone")));
        } catch (ActivityNotFoundException ignored) {
          // no store app on the device
        }
      }
    });

    viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  private class MyAsyncTask extends AsyncTask<Void, Integer, String> {

    @Override
    protected String doInBackground(Void... params) {

      ProgressListener listener = new ProgressListener() {
        @Override
        public void onProgress(int progress) {
          // Adds one to the value from onProgress before it reaches the bar, so a reported 0 shows
          // as 1.
          publishProgress(progress + 1);
        }
      };
      String file = FileUtils.zip(getContext(), files, keepPathes, archivePath, listener, isCanceled);

      // On cancel the archive file is deleted and the task marked cancelled; AsyncTask then calls
      // onCancelled instead of onPostExecute, so no result is shown.
      if (isCanceled.get()) {
        new File(file).delete();
        cancel(true);

      } else {
        // remove archived files from list and storage
        if (file != null) {
          // Each file leaves Analyzer's list and storage, and the archive is recorded, only when
          // zip returned a path.
          for (FileInfo fileInfo : files) {
            Analyzer.getInstance().allFiles.remove(fileInfo);
            fileInfo.getFile().delete();
          }

          // Records the archive's path, its file count and the current time as one database entry.
          FileArchive archive = new FileArchive();
          archive.path = file;
          archive.files = files.size();
          archive.date = System.currentTimeMillis();
          MyDBManager.getInstance(getContext()).archiveDAO.createEntry(archive);
        }
      }

      return file;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      int progress = values[0];

      viewHolder.progress.setProgress(progress);
      // With 8 files and progress 3 the label reads 37 %, because the int cast truncates 37.5.
      viewHolder.progressText.setText((int) (progress / (double) files.size() * 100) + " %");
    }

    @Override
    protected void onPostExecute(String path) {
      archiveFile = path;
      // Set before any UI work so that a later onDestroyView shows no cancel toast.
      archivingCompleted = true;

      if (archiveFile != null) {
        viewHolder.status.setText(getString(R.string.files_archive_status_done, files.size()));
        // refresh view
        ((FilesActivity) getActivity()).updateView();

        // show SendToPhone if not installed
        if (!SystemUtils.isAppInstalled(getContext(), "de.syrolio.sendtophone"))
          viewHolder.conSend2Phone.setVisibility(View.VISIBLE);
        else
          viewHolder.conSend2Phone.setVisibility(View.GONE);

        // The button stays hidden while the work runs and becomes visible only now to close the
        // dialog.
        viewHolder.cancel.setVisibility(View.VISIBLE);

        String external = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The output line shows the archive path relative to the storage root, in the same way as
        // the archive dialog's path label.
        viewHolder.output.setText(getString(R.string.files_archive_output_folder, archiveFile.replace(external, "")));
        viewHolder.output.setVisibility(View.VISIBLE);

      } else {
        // Error
        Toast.makeText(getContext(), R.string.files_archive_error, Toast.LENGTH_SHORT).show();
        dismiss();
      }
    }

  }

  /**
   * The constructor hides the companion-app container, the button and the output line; only a
   * successful onPostExecute shows them.
   */
  private class ViewHolder {
    ProgressBar progress;
    TextView progressText;
    TextView status;
    View conSend2Phone;
    Button cancel;
    LinearLayout root;
    TextView output;

    public ViewHolder(View v) {
      progress = v.findViewById(R.id.progress);
      progressText = v.findViewById(R.id.progressText);
      status = v.findViewById(R.id.status);
      conSend2Phone = v.findViewById(R.id.send2phone_container);
      conSend2Phone.setVisibility(View.GONE);
      cancel = v.findViewById(R.id.cancel);
      cancel.setVisibility(View.GONE);
      root = v.findViewById(R.id.root);
      output = v.findViewById(R.id.outputfolder);
      output.setVisibility(View.GONE);
    }
  }

}
