/*
 * Asks the user to rate the app with a star bar and then, depending on the stars, offers either
 * the store page or a feedback mail. onAppLaunched is called on each app start. It counts launches
 * and the time since the last prompt in shared preferences, and shows the dialog once both limits
 * are passed. Inside the dialog, initDialog wires the buttons. The never-again, rate and feedback
 * buttons set RATING_FORCE_DISABLE, after which onAppLaunched returns early for good. Each choice
 * is also sent as a tracking event.
 */
package de.priradex.abcore.fragments.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import de.priradex.abcore.Config;
import de.priradex.abcore.R;
import de.priradex.abcore.preferences.CorePreferences;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;
import de.priradex.abcore.utils.AppInfo;

/**
 * RateItDialog is a simple dialog that asks the user to rate your app. If he likes it,
 * he may rate it in the google play store. If he doesn't like it the feedback is sent per
 * mail.
 *
 */
public class RateItDialogFragment extends TrackedDialogFragment {
  /**
   * Together with LAUNCHES_UNTIL_PROMPT, these are the two limits onAppLaunched checks; 2 days
   * gives MILLIS_UNTIL_PROMPT = 2 * 86,400,000 = 172,800,000 ms, which still fits in an int.
   */
  private static int                   DAYS_UNTIL_PROMPT     = 2;
  private static int                   LAUNCHES_UNTIL_PROMPT = 7;
  private static final int             MILLIS_UNTIL_PROMPT   = DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000;

  /**
   * Counts rating bar changes in this dialog instance; it starts at 0 and is sent with the cancel
   * and rating events.
   */
  int ratingTimes = 0;

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final LayoutInflater inflater = this.getActivity().getLayoutInflater();
    final View content = inflater.inflate(R.layout.dialog_rating_with_cancel_btn, null);

    initDialog(content);

    final AlertDialog dlg = new AlertDialog.Builder(this.getActivity()).setView(content).create();
    // A transparent window background leaves only the inflated layout's own drawing visible.
    dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // With back presses and outside touches both blocked, the dialog closes only through one of
    // its buttons.
    setCancelable(false);
    dlg.setCanceledOnTouchOutside(false);
    return dlg;
  }

  public void initDialog(View content) {
    final Button btn_neveragain = content.findViewById(R.id.btn_neveragain);
    final Button btn_notnow = content.findViewById(R.id.btn_notnow);
    final Button btn_rateus = content.findViewById(R.id.btn_rate_in_store);
    final ImageView btnCancel = content.findViewById(R.id.btn_cancel);
    // The store and feedback buttons stay hidden until a rating is given; the rating listener then
    // shows exactly one of them.
    btn_rateus.setVisibility(View.GONE);
    final Button btn_support = content.findViewById(R.id.btn_contact_support);
    btn_support.setVisibility(View.GONE);

    final ImageView iconView = content.findViewById(R.id.img_appicon);
    iconView.setImageResource(Config.APP_ICON);

    final RatingBar ratingBar = content.findViewById(R.id.ratingBar);

    final TextView txt_reaction = content.findViewById(R.id.txt_reaction);

    btn_notnow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "NOT_NOW");

        RateItDialogFragment.this.dismiss();
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "CANCEL", ratingTimes+"");

        RateItDialogFragment.this.dismiss();
      }
    });

    btn_neveragain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // remember that the user may not be shown the rate it dialog again
        SharedPreferencesHelper.save(getContext(), CorePreferences.RATING_FORCE_DISABLE, true);

        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "NEVER_AGAIN");

        RateItDialogFragment.this.dismiss();
      }
    });

    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Once any rating is set, the not-now and never-again choices disappear, leaving cancel
        // and the button chosen below.
        btn_neveragain.setVisibility(View.GONE);
        btn_notnow.setVisibility(View.GONE);

        ratingTimes ++;

        // Ratings of 3 stars or fewer lead to the feedback mail and anything above leads to the
        // store; for example, 3.0 shows the support button and 3.5 shows the rate button.
        if (rating <= 3) {
          txt_reaction.setText(R.string.m_core_dialog_rating_description_negative);
          btn_support.setVisibility(View.VISIBLE);
          btn_rateus.setVisibility(View.GONE);
        } else {
          txt_reaction.setText(R.string.m_core_dialog_rating_description_positive);
          btn_rateus.setVisibility(View.VISIBLE);
          btn_support.setVisibility(View.GONE);
        }

        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATED_UNSURE", rating+"");
        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATING_TIMES", ratingTimes+"");
        // The label joins rating and count with no separator, so a rating of 4.0 after 2 changes
        // is sent as "4.02".
        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATED_UNSURE_VS_RATING_TIMES", rating + "" + ratingTimes);
      }
    });

    btn_rateus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final Context context = getContext();

        final String appPackageName = context.getPackageName();
        try {
          // The market scheme asks a store app to open this app's page, found by its package name.
          context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException ignored) {
          // no store app on the device: the dialog closes all the same
        }

        // do never show the rate it dialog again
        SharedPreferencesHelper.save(getContext(), CorePreferences.RATING_FORCE_DISABLE, true);

        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATE_IN_STORE", ratingBar.getRating()+"");
        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATING_CONFIRMED", ratingBar.getRating() + "");

        RateItDialogFragment.this.dismiss();
      }
    });

    btn_support.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "SEND_FEEDBACK_VIA_MAIL", ratingBar.getRating()+"");
        Tracking.trackAction(mTracker, TrackingCategories.APP_RATING, TrackingActions.CLICKED, "RATING_CONFIRMED", ratingBar.getRating() + "");
        // do never show the rate it dialog again
        SharedPreferencesHelper.save(getContext(), CorePreferences.RATING_FORCE_DISABLE, true);

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that declare they handle mail
        // messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.m_core_dialog_rating_mail_adress) });
        // The subject carries the app name and the version code in brackets and after "Feedback
        // Version". The body fills the system specification into the mail content resource.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + AppInfo.getApplicationName(getContext()) + "] Feedback Version " + AppInfo.getVersionCode(getContext()));

        final String emailContent = getString(R.string.m_core_dialog_rating_mail_content, AppInfo.getSystemSpecification());
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.m_core_dialog_rating_mail_intent)));

        RateItDialogFragment.this.dismiss();
      }
    });
  }

  /**
   * All conditions must be met to show the RateItDialogFragment:
   * - more than LAUNCHES_UNTIL_PROMPT launches since the last prompt
   * - more than DAYS_UNTIL_PROMPT days since the last prompt (or first launch)
   */
  public static void onAppLaunched(final FragmentActivity activity) {
    // initDialog sets this id on the dialog's image view, and 0 is never a valid resource id, so a
    // missing icon fails here at launch rather than when the dialog opens.
    if (Config.APP_ICON == 0) {
      throw new RuntimeException("Config.APP_ICON must be set to use the RateItDialog!");
    }

    final Context context = activity.getApplicationContext();

    // check if the dialog shouldn't be shown ever again for this app instance
    final boolean disabled = SharedPreferencesHelper.readBoolean(context, CorePreferences.RATING_FORCE_DISABLE);
    if (disabled) {
      return;
    }

    // get number of launches since the last prompt
    int currentLaunches = SharedPreferencesHelper.readInteger(context, CorePreferences.RATING_LAUNCHING_TIMES) + 1;
    SharedPreferencesHelper.save(context, CorePreferences.RATING_LAUNCHING_TIMES, currentLaunches);

    // check if enough time has passed since the last rating request (or first launch)
    final long now = System.currentTimeMillis();
    long lastPromptTime = SharedPreferencesHelper.readLong(context, CorePreferences.RATING_LAST_PROMPTED_TIME);
    // A stored time of 0 marks the very first check: the current time is saved as the starting
    // point, so the day limit runs from the first launch.
    if (lastPromptTime == 0) {
      SharedPreferencesHelper.save(context, CorePreferences.RATING_LAST_PROMPTED_TIME, now);
      lastPromptTime = now;
    }

    // Both limits must be passed strictly. With a limit of 7 launches, the 8th counted launch
    // qualifies, and only if more than 172,800,000 ms have passed since the stored time. On the
    // first check, now equals lastPromptTime, so the result is false then.
    final boolean timeToPrompt = (currentLaunches > LAUNCHES_UNTIL_PROMPT) && (now > lastPromptTime + MILLIS_UNTIL_PROMPT);

    if (timeToPrompt) {
      // The count and time are reset before the dialog is shown, so the next prompt again needs 8
      // more launches and 2 more days.
      SharedPreferencesHelper.save(context, CorePreferences.RATING_LAUNCHING_TIMES, 0);
      SharedPreferencesHelper.save(context, CorePreferences.RATING_LAST_PROMPTED_TIME, System.currentTimeMillis());
      final RateItDialogFragment dialog = new RateItDialogFragment();
      dialog.show(activity.getSupportFragmentManager(), null);
    }
  }
}
