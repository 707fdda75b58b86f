/*
 * Lets the user redeem a promo code: the dialog collects an e-mail address and a code, sends them
 * to a coupon server on a background task and reacts to the numeric result code. onCreateDialog
 * builds the view and buttons. onStart replaces the button handlers so the dialog stays open while
 * validating. onSubmitVoucher checks connectivity and the address before starting the request.
 * onPromoCheckResult then unlocks premium, grants a reduction inside the hosting premium activity,
 * or marks the code field as invalid.
 */
package de.syrolio.washandgo.premium;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.utils.SystemUtils;
import de.priradex.abcore.premium.PremiumRequestAsyncTask;
import de.priradex.abcore.premium.PremiumRequestResult;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.priradex.abcore.utils.SystemHelper;

public class PromocodeDialogFragment extends TrackedDialogFragment {

	/**
	 * Passed to PremiumRequestAsyncTask together with the code and the mail address; it has two
	 * positional format slots, the first for the code and the second for the mail.
	 */
	public static final String SERVER_URL = "https://coupons.example/mobile-reg.php?app=Washandgo&platform=Android&code=%1$s&mail=%2$s";


	ViewHolder viewHolder;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_promocode, null);
		viewHolder = new ViewHolder(view);

		// The null button listeners here are replaced in onStart, because a handler assigned
		// through the builder would close the dialog on every press.
		return new AlertDialog.Builder(getActivity()).setView(view).setTitle(R.string.premium_code_title).setPositiveButton(getString(R.string.premium_btn_sendcode), null)
				.setNegativeButton(getString(R.string.cancel), null).create();


	}

	public static void show(FragmentActivity ctx) {
		new PromocodeDialogFragment().show(ctx.getSupportFragmentManager(), "PromocodeDialogFragment");
	}


	private void onSubmitVoucher() {
		// An offline submission stops here with a toast, and the form keeps its input for a retry.
		if (!SystemHelper.isOnline(getContext())) {
			Toast.makeText(getActivity(), R.string.premium_no_internet, Toast.LENGTH_LONG).show();
			return;
		}
		String mail = viewHolder.mail.getText().toString();
		String code = viewHolder.code.getText().toString();
		if (SystemHelper.isEmailValid(mail)) {
			// The progress bar stays visible until onPromoCheckResult hides it.
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			new PremiumRequestAsyncTask(SERVER_URL, code, mail) {
				@Override
				protected void onPremiumResult(PremiumRequestResult result) {
					onPromoCheckResult(result);
				}
			}.execute();
		} else {
			viewHolder.mail.setError(getResources().getString(R.string.premium_mail_invalid));
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// getButton only returns the buttons once the dialog has been shown, which is why the
		// listeners are attached in onStart rather than in onCreateDialog.
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSubmitVoucher();
				}
			});

			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}


	private void onPromoCheckResult(PremiumRequestResult result) {
		viewHolder.progressBar.setVisibility(View.INVISIBLE);
		// A result outside its valid time window counts as an invalid code, whatever its result
		// code.
		if (!result.isInValidTime()) {
			onInvalidCode();
			return;
		}
		switch (result.code) {
			// Codes 1 and 3 both grant premium; code 3 also calls onValidPCPutzer first.
			case 1:
			case 3:
				if (result.code == 3) {
					PremiumHelper.onValidPCPutzer(getActivity());
				}
				Tracking.trackAction(mTracker, TrackingCategories.PREMIUM_UPGRADE, TrackingActions.SYSTEM_RESPONSE,
						"VALID_CODE", viewHolder.code.getText().toString());
				PremiumHelper.onValidVoucherCode(getContext(), result);
				// A positive duration shows the limited message with the month count, so 6 gives
				// the six-month confirmation; 0 or less shows the unlimited message.
				if (result.premiumDurationInMonth > 0) {
					Toast.makeText(getContext(),
							getString(R.string.premium_voucher_confirm_limited, result.premiumDurationInMonth),
							Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getContext(),
							getString(R.string.premium_voucher_confirm_unlimited),
							Toast.LENGTH_LONG)
							.show();
				}
				dismiss();
				// The app is restarted only on this path; the reduction path below updates the
				// host screen in place instead.
				SystemUtils.restartApp(getActivity());
				break;
			// Code 2 is a reduction code: the dialog closes without a restart, and the host, cast
			// to PremiumDialogActivity, applies the reduction and refreshes its UI.
			case 2:
				Toast.makeText(getContext(), R.string.premium_code_accepted, Toast.LENGTH_LONG).show();
				((PremiumDialogActivity) getActivity()).onValidReductionCode();
				((PremiumDialogActivity) getActivity()).updateUI();
				dismiss();
				break;
			default:
				onInvalidCode();
		}
	}

	/**
	 * Leaves the dialog open with an error on the code field so the user can correct it.
	 */
	private void onInvalidCode() {
		viewHolder.code.setError(getResources().getString(R.string.premium_voucher_invalid));
		Tracking.trackAction(mTracker, TrackingCategories.PREMIUM_UPGRADE, TrackingActions.SYSTEM_RESPONSE,
				"INVALID_CODE");
	}


	private class ViewHolder {
		EditText mail;
		EditText code;
		ProgressBar progressBar;


		ViewHolder(View view) {
			mail = (EditText) view.findViewById(R.id.txt_mail);
			code = (EditText) view.findViewById(R.id.txt_code);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
		}
	}
}
