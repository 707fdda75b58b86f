/*
 * Builds the about dialog and fills it from the argument Bundle and from Config. It sends clicks
 * on the website text, the contact button and the newsletter button to tracking and then to a
 * browser intent, a mail chooser or the newsletter dialog. The arguments come from show().
 * onCreateDialog inflates the layout, and initDialog checks Config, wires the ViewHolder and
 * passes the other-apps list and its title to OtherAppsView, which loads that list. onClick tells
 * which view was clicked by comparing it with the holder's fields.
 */
package de.priradex.abcore.fragments.dialogs.about;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.priradex.abcore.Config;
import de.priradex.abcore.R;
import de.priradex.abcore.fragments.dialogs.NewsletterDialogFragment;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.priradex.abcore.utils.AppInfo;

/**
 * A classic dialog to display information about the application and the company
 * behind it.
 *
 */
public class AboutUsDialogFragment extends TrackedDialogFragment implements View.OnClickListener {

    /**
     * Keys of the argument Bundle: show() writes them and initDialog reads them back.
     */
    public static final String ARG_BTN_RESID = "btnResID";
    public static final String ARG_BTN_TEXT_COLOR_RESID = "btnTextResID";
    public static final String ARG_LOGO_RESID = "iconResID";

	/**
	 * Set in initDialog and read by onClick, so it stays null until onCreateDialog has run.
	 */
	ViewHolder mViewHolder;
    /**
     * Kept as a field, and its constructor has already started the network fetch.
     */
    OtherAppsView otherAppsView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use builder pattern to let underlying template code manage the preparation of the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Now we have to transform the DialogFragment to a normal dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_aboutus, null);
        // Reads getArguments(), so the fragment must be created through show(): without arguments,
        // getInt is called on null and throws.
        initDialog(dialogView);

        // Put in the view and build the content
        builder.setView(dialogView);
        return builder.create();
    }

    /**
     * The resource ids travel in the argument Bundle, not in fields, so they are still available
     * when the fragment is recreated. iconResID fills the logo image; the app icon itself comes
     * from Config.APP_ICON_LARGE.
     */
    public static void show(FragmentActivity activity, @DrawableRes int iconResID, @DrawableRes int btnResID, @ColorRes int btnTextResID) {
        AboutUsDialogFragment dialog = new AboutUsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LOGO_RESID, iconResID);
        args.putInt(ARG_BTN_RESID, btnResID);
        args.putInt(ARG_BTN_TEXT_COLOR_RESID, btnTextResID);
        dialog.setArguments(args);
        // The tag is the name under which the fragment manager files this dialog.
        dialog.show(activity.getSupportFragmentManager(), "AboutUsDialogFragment");
    }
	
	/**
	 * initialize the dialog's views
	 *
	 * @param view
	 *            the dialog's layout from wich to use the views
	 */
	private void initDialog(View view) {
        // Both Config checks run before any view is touched, so a missing setting fails with a
        // RuntimeException as soon as the dialog is opened.
        if (Config.APP_ICON_LARGE == 0) {
            throw new RuntimeException("Config.APP_ICON_LARGE must be set to use the AboutUsDialog!");
        }

        if (Config.APP_NAME == null) {
            throw new RuntimeException("Config.APP_NAME must be set to use the AboutUsDialog!");
        }

		mViewHolder = new ViewHolder(view);
        mViewHolder.txtWebsite.setOnClickListener(this);
		mViewHolder.btnNewsletter.setOnClickListener(this);
        // Both buttons share the same text colour and background arguments; the colour id is
        // resolved to a colour value through ContextCompat.
        mViewHolder.btnNewsletter.setTextColor(ContextCompat.getColor(getContext(), getArguments().getInt(ARG_BTN_TEXT_COLOR_RESID)));
        mViewHolder.btnNewsletter.setBackgroundResource(getArguments().getInt(ARG_BTN_RESID));
		mViewHolder.btnContact.setOnClickListener(this);
        mViewHolder.btnContact.setTextColor(ContextCompat.getColor(getContext(), getArguments().getInt(ARG_BTN_TEXT_COLOR_RESID)));
        mViewHolder.btnContact.setBackgroundResource(getArguments().getInt(ARG_BTN_RESID));
        // The app icon comes from Config, while the logo comes from the caller's argument.
        mViewHolder.imgIcon.setImageResource(Config.APP_ICON_LARGE);
        mViewHolder.imgLogo.setImageResource(getArguments().getInt(ARG_LOGO_RESID));

        // Creating this view starts the download of the other-apps list at once.
        otherAppsView = new OtherAppsView(mViewHolder.listOtherApps, mViewHolder.txtOtherAppsTitle, Config.APP_NAME);
	}

	@Override
	public void onClick(View v) {
		// View does not override equals, so these checks compare identity against the holder's
		// fields. The website and contact branches dismiss this dialog, while the newsletter
		// branch keeps it open under the new one.
		if(v.equals(mViewHolder.txtWebsite)) {
            Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "WEBSITE");
			String websiteURL = getResources().getString(R.string.c_core_url_visit);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK starts the browser in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(websiteURL));
			startActivity(intent);
			dismiss();
		} else if (v.equals(mViewHolder.btnContact)) {
            Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "SUPPORT");
			// ACTION_SENDTO with a mailto URI offers only apps that handle mailto links; the
			// address comes from a string resource.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto", getString(R.string.m_core_dialog_about_mail), null));
			// Builds the subject, for example "[MyApp] Support Version 42" for an app named MyApp
			// with version code 42.
			intent.putExtra(Intent.EXTRA_SUBJECT, "[" + AppInfo.getApplicationName(getContext()) +"] Support Version " + AppInfo.getVersionCode(getContext()));
			// The system specification is inserted into the mail body template.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.m_core_dialog_rating_mail_content, AppInfo.getSystemSpecification()));
			startActivity(Intent.createChooser(intent, getString(R.string.m_core_dialog_rating_mail_intent)));
			dismiss();
		} else if (v.equals(mViewHolder.btnNewsletter)) {
            Tracking.trackAction(mTracker, TrackingCategories.COMPANY_CONTACT, TrackingActions.CLICKED, "NEWSLETTER");
        	// This dialog is not dismissed, so it is still there when the newsletter dialog
        	// closes.
        	NewsletterDialogFragment.show(getActivity());
		}

	}

	/**
	 * Views used in this dialog
	 *
	 */
	private class ViewHolder {
		ImageView imgIcon;
        ImageView imgLogo;
		TextView txtVersion;
		TextView txtWebsite;
        TextView txtOtherAppsTitle;
		Button btnNewsletter;
		Button btnContact;
		RecyclerView listOtherApps;

		/**
		 * Fills each field from the inflated layout and sets the version text straight away.
		 * Because it uses the fragment's resources and context, it must run while the fragment is
		 * attached.
		 */
		public ViewHolder(View root) {
			this.btnContact = root.findViewById(R.id.btn_contact);
			this.btnNewsletter = root.findViewById(R.id.btn_newsletter);
			this.txtVersion = root.findViewById(R.id.txt_version);
			txtVersion.setText(getResources().getString(R.string.m_core_dialog_about_vers,AppInfo.getVersionCode(getContext())));
			this.txtWebsite = root.findViewById(R.id.txt_website);
			this.imgIcon = root.findViewById(R.id.img_icon);
            this.imgLogo = root.findViewById(R.id.img_logo);
            this.txtOtherAppsTitle = root.findViewById(R.id.txt_otherappstitle);
            this.listOtherApps = root.findViewById(R.id.list_otherapps);
		}
	}

}
