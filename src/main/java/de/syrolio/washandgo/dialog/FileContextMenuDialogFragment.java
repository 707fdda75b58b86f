/*
 * Shows a small menu for one FileInfo, with a delete action and an ignore toggle, and forwards the
 * choice to an OnMenuSelectListener. The file travels serialised in the arguments. show returns
 * the fragment so that the caller can attach the listener through setOnNewMenuListener. Each
 * action calls the listener first and then dismisses the dialog.
 */
package de.syrolio.washandgo.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.FileInfo;
import de.priradex.abcore.tracking.TrackedDialogFragment;

public class FileContextMenuDialogFragment extends TrackedDialogFragment {

  public static final String ARG_FILE = "file";

  ViewHolder holder;
  FileInfo fileInfo;
  OnMenuSelectListener listener;

  public static FileContextMenuDialogFragment show(FragmentActivity fragmentActivity, FileInfo file) {
    FileContextMenuDialogFragment f = new FileContextMenuDialogFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_FILE, file);
    f.setArguments(args);
    f.show(fragmentActivity.getSupportFragmentManager(), "FileContextMenuDialogFragment");
    return f;
  }

  /**
   * Must be set before any action is clicked, because both click handlers call the listener
   * without checking for null.
   */
  public void setOnNewMenuListener(OnMenuSelectListener listener) {
    this.listener = listener;
  }

  public Dialog onCreateDialog(Bundle savedInstanceState) {

    fileInfo = (FileInfo) getArguments().getSerializable(ARG_FILE);
    View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_filecontext, null);
    holder = new ViewHolder(rootView);
    initDialog();

    return new AlertDialog.Builder(getActivity()).setView(rootView).create();
  }

  private void initDialog() {
    holder.btnDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onDeleteItemSelected(fileInfo);
        dismiss();
      }
    });

    // The label follows the file's current state, so an ignored file offers unignore and any other
    // file offers ignore.
    holder.btnIgnore.setText(fileInfo.isIgnored ? R.string.files_contextmenu_unignore : R.string.files_contextmenu_ignore);
    holder.btnIgnore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The same flag chooses the callback, which keeps the action in line with the label set
        // above.
        if (fileInfo.isIgnored)
          listener.onUnignoreItemSelected(fileInfo);
        else
          listener.onIgnoreItemSelected(fileInfo);
        dismiss();
      }
    });

  }

  /**
   * Callbacks for the menu actions; each receives the FileInfo the menu was opened for.
   */
  public interface OnMenuSelectListener {
    void onDeleteItemSelected(FileInfo file);

    void onIgnoreItemSelected(FileInfo file);

    void onUnignoreItemSelected(FileInfo file);
  }

  private class ViewHolder {
    TextView btnDelete, btnIgnore;

    ViewHolder(View v) {
      btnDelete = v.findViewById(R.id.action_delete);
      btnIgnore = v.findViewById(R.id.action_ignore);
    }
  }

}
