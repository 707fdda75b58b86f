/*
 * Shows a dialog that cannot be cancelled and reports two permission rows: storage write access,
 * and usage-stats access where the device supports it. Each row shows a granted or a not-granted
 * icon, and tapping a missing row starts the request for it. The answers come back through
 * onRequestPermissionsResult for the runtime permission and through onActivityResult for the
 * settings screen. Both switch icons through the shared viewHolder, which onCreateDialog must
 * build first. The start button goes on only once storage is granted: it records that the first
 * start is over, asks MainActivity to begin the analysis and dismisses the dialog.
 */
package de.syrolio.washandgo.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.activity.MainActivity;
import de.syrolio.washandgo.utils.AppPreferences;
import de.syrolio.washandgo.utils.UserStatsHelper;
import de.priradex.abcore.preferences.SharedPreferencesHelper;
import de.priradex.abcore.tracking.TrackedDialogFragment;
import de.priradex.abcore.utils.AppPermission;

/**
 * Dialog asking for the permissions the app needs before the first analysis.
 */
public class PermissionsDialogFragment extends TrackedDialogFragment {

    /**
     * Request code for the usage-access settings screen; onActivityResult acts only on this value.
     */
    private static final int REQUEST_ID = 55;

    /**
     * Created in initDialog during onCreateDialog; both result callbacks dereference it, so they
     * rely on the dialog having been built.
     */
    ViewHolder viewHolder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_permission, null);
        initDialog(view);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
        // Together with the next line this blocks back presses and outside taps, so in this code
        // the start button's dismiss is the only way out.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Will show the dialog.
     *
     * @param activity the activity to show the dialog in
     */
    public static void show(FragmentActivity activity) {
        PermissionsDialogFragment dialog = new PermissionsDialogFragment();
        // Supplies an empty arguments bundle; nothing in this class reads it.
        dialog.setArguments(new Bundle());
        dialog.show(activity.getSupportFragmentManager(), "PermissionsDialogFragment");
    }

    private void initDialog(View view) {
        viewHolder = new ViewHolder(view);


        // Permission Read Storage
        if (AppPermission.has(getContext(), AppPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
            viewHolder.notGranted1.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.granted1.setVisibility(View.INVISIBLE);
            // The tap handler is attached only while the permission is missing, so a granted row
            // does nothing when tapped.
            viewHolder.readingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the fragment routes the result to this fragment's
                    // onRequestPermissionsResult, where it is matched by the permission's id.
                    AppPermission.request(PermissionsDialogFragment.this, AppPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
                }
            });
        }


        // Permission Read Statistics
        if (!UserStatsHelper.hasUStatsAbility()) {
            // Devices without usage-stats support hide the whole row, so only the storage check
            // remains.
            viewHolder.ustatsLayout.setVisibility(View.GONE);
        } else {
            if (UserStatsHelper.needsUStatsPermission(getContext())) {

                viewHolder.granted2.setVisibility(View.INVISIBLE);
                viewHolder.ustatsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // The resultCode from this screen is ignored; onActivityResult queries the
                        // permission again instead.
                        startActivityForResult(intent, REQUEST_ID);
                    }
                });
            } else {
                viewHolder.notGranted2.setVisibility(View.GONE);
            }
        }
        viewHolder.start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the storage permission gates the start; usage-stats access is optional
                // here.
                if (!AppPermission.has(getContext(), AppPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getContext(), R.string.start_toast, Toast.LENGTH_SHORT).show();
                } else {
                    // The host activity must be a MainActivity, or the cast on the next line
                    // throws ClassCastException.
                    SharedPreferencesHelper.save(getContext(), AppPreferences.APP_FIRST_START, false);
                    ((MainActivity) getActivity()).startAnalysis();
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_ID) {
            // Icons change only when access is now present; if it is still missing, the row stays
            // as it was.
            if (!UserStatsHelper.needsUStatsPermission(getContext())) {
                viewHolder.granted2.setVisibility(View.VISIBLE);
                viewHolder.notGranted2.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == AppPermission.PERMISSION_WRITE_EXTERNAL_STORAGE.getId()) {
            // An empty result array counts as not granted, and only the first entry is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewHolder.granted1.setVisibility(View.VISIBLE);
                viewHolder.notGranted1.setVisibility(View.INVISIBLE);
            }
        } else {
            // Any other request code is passed to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Views looked up once from the inflated layout; fields ending in 1 belong to the storage row
     * and those ending in 2 to the usage-stats row.
     */
    private class ViewHolder {
        ImageView granted1;
        ImageView granted2;
        ImageView notGranted1;
        ImageView notGranted2;
        Button start;
        View readingLayout;
        View ustatsLayout;

        public ViewHolder(View view) {
            granted1 = view.findViewById(R.id.permission1_granted);
            granted2 = view.findViewById(R.id.permission2_granted);
            notGranted1 = view.findViewById(R.id.permission1_not_granted);
            notGranted2 = view.findViewById(R.id.permission2_not_granted);
            start = view.findViewById(R.id.start_button);
            ustatsLayout = view.findViewById(R.id.ustatsLayout);
            readingLayout = view.findViewById(R.id.readingLayout);
        }
    }


}
