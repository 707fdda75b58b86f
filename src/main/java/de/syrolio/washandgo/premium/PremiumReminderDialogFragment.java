/*
 * Shows a reminder dialog with the number of days left before voucher-based premium expires, and
 * offers to open the premium purchase screen or to decline. show() adds the fragment under a fixed
 * tag. onCreateDialog inflates the layout, fills in the day count and wires both choices, and each
 * choice records a click event through the inherited tracker before closing the dialog.
 */
package de.syrolio.washandgo.premium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;

public class PremiumReminderDialogFragment extends TrackedDialogFragment {


	/**
	 * Created in onCreateDialog and null until then.
	 */
	ViewHolder holder;

	public static void show(FragmentActivity activity) {
		new PremiumReminderDialogFragment().show(activity.getSupportFragmentManager(),
				"PremiumReminderDialogFragment");
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_premiumreminder, null);
		holder = new ViewHolder(view);
		// String concatenation turns the day count returned by PremiumHelper into the displayed
		// text.
		holder.txtDays.setText("" + PremiumHelper.getDaysTillPremiumExpiration(getContext()));
		holder.btnGetPremium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracking.trackAction(mTracker, TrackingCategories.PREMIUM_UPGRADE, TrackingActions.CLICKED,
						"BTN_YES_IN_PREMIUM_REMINDER_DIALOG");
				// The premium screen is started before dismissing, while getActivity() still
				// returns the host.
				PremiumDialogActivity.show(getActivity());
				getDialog().dismiss();
			}
		});

		holder.txtBtnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracking.trackAction(mTracker, TrackingCategories.PREMIUM_UPGRADE, TrackingActions.CLICKED,
						"BTN_NO_IN_PREMIUM_REMINDER_DIALOG");
				getDialog().dismiss();
			}
		});


		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A transparent window background lets the inflated layout supply the dialog's visible
		// frame instead of the default AlertDialog background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return dialog;
	}


	/**
	 * Looks up the three views once so that the click wiring can use typed fields.
	 */
	private class ViewHolder {
		TextView txtDays;
		Button btnGetPremium;
		TextView txtBtnNo;


		ViewHolder(View view) {
			txtDays = (TextView) view.findViewById(R.id.txtDays);
			btnGetPremium = (Button) view.findViewById(R.id.btn_getPremium);
			txtBtnNo = (TextView) view.findViewById(R.id.txt_btnNo);
		}
	}
}
