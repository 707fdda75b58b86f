/*
 * Binds a list of OtherApp objects to rows inflated from item_other_app. onBindViewHolder fills a
 * row's name and slogan, loads its image through Picasso and sets a click that sends the app's url
 * as an ACTION_VIEW intent.
 */
package de.priradex.abcore.fragments.dialogs.about;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.priradex.abcore.R;

import java.util.ArrayList;

/**
 * Lists the vendor's other apps with icon, name and slogan; a tap opens the app's url.
 */
public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsAdapter.ViewHolder> {

    private ArrayList<OtherApp> mApps = new ArrayList<>();

    public void setApps(ArrayList<OtherApp> apps) {
        // The list is kept as given, not copied, and nothing is notified here, so the caller must
        // tell the adapter about the change before rows update.
        mApps = apps;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are read.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // app is final so the click listener can capture it; every bind replaces the listener of a
        // recycled row.
        final OtherApp app = mApps.get(position);
        holder.name.setText(app.app);
        holder.slogan.setText(app.slogan);
        Picasso.get().load(app.imageURL).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.url)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    /**
     * Finds the three views once per row, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView slogan;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_other_app);
            name = itemView.findViewById(R.id.txt_other_app_name);
            slogan = itemView.findViewById(R.id.txt_other_app_slogan);
        }
    }
}
