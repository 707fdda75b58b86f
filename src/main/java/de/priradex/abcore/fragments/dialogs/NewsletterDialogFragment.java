/*
 * Shows a dialog with an email field that, on a valid address, opens the newsletter sign-up page
 * in a browser and records the click with the tracker. onCreateDialog inflates the layout and
 * keeps its email field in holder. onStart runs after the dialog is shown and then replaces the
 * positive and negative button handlers, so an invalid address leaves the dialog open with an
 * error on the field. The static show method is the entry point that adds the fragment to an
 * activity's support fragment manager.
 */
package de.priradex.abcore.fragments.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.priradex.abcore.R;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.priradex.abcore.utils.SystemHelper;

import java.util.Locale;

public class NewsletterDialogFragment extends TrackedDialogFragment {
  
  /**
   * Set in onCreateDialog and read by the click handlers installed in onStart, so those handlers
   * rely on onCreateDialog having run first.
   */
  ViewHolder holder;
  
  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    super.onCreateDialog(savedInstanceState);
    
    final LayoutInflater inflater = this.getActivity().getLayoutInflater();
    final View content = inflater.inflate(R.layout.dialog_newsletter, null);
    holder = new ViewHolder(content);
    
    // Both buttons get a null listener here and their real handlers are attached in onStart,
    // because a builder listener closes the dialog on every click, even for an invalid address.
    return new AlertDialog.Builder(this.getActivity()).setView(content).setTitle(R.string.m_core_dialog_newsletter_title)
        .setPositiveButton(this.getString(R.string.m_core_dialog_newsletter_subscribe), null)
        .setNegativeButton(this.getString(R.string.m_core_dialog_newsletter_close), null).create();
  }
  
  public static void show(final FragmentActivity activity) {
    final NewsletterDialogFragment dialog = new NewsletterDialogFragment();
    dialog.show(activity.getSupportFragmentManager(), "NewsletterDialogFragment");
  }
  
  private class ViewHolder {
    EditText txtEmail;
    
    ViewHolder(final View content) {
      this.txtEmail = content.findViewById(R.id.newsletterDialogEmailAddress);
    }
  }
  
  private void registerNewsletter(final String email) {
    final String language = Locale.getDefault().getLanguage();
    // The resource is a format string with two arguments: the language code of the default locale
    // (such as "de") and the email text as typed, encoded for the query ("@" may stay as it is).
    final String url = getResources().getString(R.string.c_core_url_newsletter, language, Uri.encode(email, "@"));
    
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    // The flag lets the browser start in a task of its own.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    
    // super.onStart has shown the dialog by this point, so getButton can return the buttons; when
    // the fragment has no dialog, getDialog is null and no button is wired.
    final AlertDialog dialog = (AlertDialog)this.getDialog();
    if (dialog != null) {
      Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final String email = holder.txtEmail.getText().toString();
          
          if (SystemHelper.isEmailValid(email)) {
            Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "NEWSLETTER_SUBSCRIBE");
            registerNewsletter(email);
            NewsletterDialogFragment.this.dismiss();
          } else {
            holder.txtEmail.setError(NewsletterDialogFragment.this.getString(R.string.m_core_dialog_newsletter_mail_invalid));
          }
        }
      });
      
      button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "NEWSLETTER_SUBSCRIBE_CANCEL");
          NewsletterDialogFragment.this.dismiss();
        }
      });
    }
  }
  
}
