/*
 * Shows a dialog with a fixed layout that closes itself three seconds after it is created. The
 * ViewHolder and initView hold no logic. The only behaviour is the delayed dismiss, posted to a
 * Handler on the looper of the thread that creates the dialog.
 */
package de.syrolio.washandgo.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import de.syrolio.washandgo.R;
import de.priradex.abcore.tracking.TrackedDialogFragment;

public class PCPutzerDialogFragment extends TrackedDialogFragment {
  ViewHolder mViewHolder;

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View rootView = inflater.inflate(R.layout.dialog_pcputzer, null);
    mViewHolder = new ViewHolder(rootView);
    initView();
    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
    b.setView(rootView);

    AlertDialog dialog = b.create();

    // close the dialog automatically after three seconds
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          dismiss();
        } catch (Exception e) {
        }
      }
    }, 3000);

    return dialog;
  }

  /**
   * Needs only the host activity; the argument bundle stays empty.
   */
  public static void show(FragmentActivity fragmentActivity) {
    PCPutzerDialogFragment f = new PCPutzerDialogFragment();
    Bundle args = new Bundle();
    f.setArguments(args);
    f.show(fragmentActivity.getSupportFragmentManager(), "PCPutzerDialogFragment");
  }

  private void initView() {
  }

  private class ViewHolder {

    public ViewHolder(View v) {

    }

  }
}
