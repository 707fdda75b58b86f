/*
 * Shows groups of duplicate files in a RecyclerView, one row per group, with an inner row inflated
 * for each file in the group. allItems is the shared model: each outer entry is a group, and
 * getItemCount reports the number of groups. onBindViewHolder fills the group header from the
 * group's first file and rebuilds the child rows, whose delete buttons carry the group and child
 * index as view tags. A delete removes the file from storage, then from its group, drops the group
 * once a single file remains, and then notifies the Listener.
 */
package de.syrolio.washandgo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.FileUtils;

import java.util.ArrayList;

public class DuplicatedFileAdapter extends RecyclerView.Adapter<DuplicatedFileAdapter.ViewHolder> {
    /**
     * The constructor stores the caller's list by reference, so removals made here by the delete
     * handler change the caller's list too.
     */
    public ArrayList<ArrayList<FileInfo>> allItems = new ArrayList<>();


    Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View background;
        TextView size;
        TextView name;
        ImageView icon;
        LinearLayout childrencontainer;

        public ViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            size = itemView.findViewById(R.id.size);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            childrencontainer = itemView.findViewById(R.id.childrencontainer);
        }
    }

    Listener listener;

    public DuplicatedFileAdapter(Context context, ArrayList<ArrayList<FileInfo>> allItems, Listener listener) {
        this.context = context;
        this.allItems = allItems;
        this.listener = listener;
    }

    /**
     * Called after each successful deletion, once the model has been updated and the views
     * notified.
     */
    public interface Listener {
        public void onFileDeleted();
    }


    @Override
    public DuplicatedFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View view = inflater.inflate(R.layout.item_duplicated_file, parent, false);

        // Return a new holder instance
        return new DuplicatedFileAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DuplicatedFileAdapter.ViewHolder holder, final int position) {
        final ArrayList<FileInfo> items = allItems.get(position);
        // A recycled holder still contains the child rows of the group it showed before, so they
        // are cleared before this group's files are added.
        holder.childrencontainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Each child row shows the file name, its size, and its path with /storage/emulated/0
            // shortened to "..." and the file name text removed, so the folder remains.
            View view = LayoutInflater.from(context).inflate(R.layout.item_duplicate, holder.childrencontainer, false);
            ((TextView) view.findViewById(R.id.filename)).setText(items.get(i).getFileName());
            ((TextView) view.findViewById(R.id.path)).setText(items.get(i).getPath().replace("/storage/emulated/0", "...").replace(items.get(i).getFileName(), ""));
            // Indices are stored as tags at bind time and stay valid because every removal below
            // triggers a rebind, which rewrites them.
            view.findViewById(R.id.delete).setTag(R.id.childrencontainerID, position);
            view.findViewById(R.id.delete).setTag(R.id.childID, i);

            view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int group = (int) view.getTag(R.id.childrencontainerID);
                    int child = (int) view.getTag(R.id.childID);
                    // The file is deleted from storage before its entry leaves the group; a file
                    // that can't be deleted stays listed.
                    if (!allItems.get(group).get(child).getFile().delete())
                        return;
                    // Removing the child shifts later children in the group down by one, so the
                    // group is rebound to refresh their tags.
                    allItems.get(group).remove(child);
                    notifyItemChanged(group);
                    // A group with one file left no longer has a duplicate. Removing it shifts the
                    // index of every later group, which is why the whole list is rebound.
                    if (allItems.get(group).size() == 1) {
                        allItems.remove(group);
                        notifyDataSetChanged();
                    }
                    listener.onFileDeleted();
                }
            });
            ((TextView) view.findViewById(R.id.size)).setText("|     " + FileUtils.sizeToString(items.get(i).getFileSize()));
            holder.childrencontainer.addView(view);
            // Only MUSIC and MOVIE get their own child icon; every other type uses the file icon.
            switch (items.get(i).type) {
                case IMAGE:
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_insert_drive_file_white_48dp);
                    break;
                case MUSIC:
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_music_note_white_48dp);
                    break;
                case MOVIE:
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_movie_white_48dp);
                    break;
                case DOCUMENT:
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_insert_drive_file_white_48dp);
                    break;
                default:
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_insert_drive_file_white_48dp);
                    break;
            }
        }

        // The group total is the first file's size times the copy count, since duplicates share
        // one size: three copies of 2 MB give 6 MB. Reading items.get(0) also means a bound group
        // must hold at least one file.
        holder.size.setText(FileUtils.sizeToString(items.get(0).getFileSize() * items.size()));
        holder.size.setTag(items);
        // The header reads as the count plus a type label, e.g. "3 " followed by the images string
        // for three duplicate images.
        String name = items.size() + " ";
        // A thumbnail still loading for this holder's previous group must not land on this one.
        Picasso.get().cancelRequest(holder.icon);
        // The first file's type picks both the header icon and the label. Only images load a
        // thumbnail, which fills the icon with no padding; the fixed icons get 8 px padding, set
        // in every branch because holders are reused.
        switch (items.get(0).type) {
            case IMAGE:
                Picasso.get().
                        load(items.get(0).getFile()).fit().centerCrop()
                        .placeholder(R.drawable.ic_photo_white_48dp)
                        .error(R.drawable.ic_photo_white_48dp)
                        .into(holder.icon);
                holder.icon.setPadding(0, 0, 0, 0);
                name += context.getString(R.string.duplicate_files_images);
                break;
            case MUSIC:
                holder.icon.setImageResource(R.drawable.ic_music_note_white_48dp);
                holder.icon.setPadding(8, 8, 8, 8);
                name += context.getString(R.string.duplicate_files_musics);
                break;
            case MOVIE:
                holder.icon.setImageResource(R.drawable.ic_movie_white_48dp);
                holder.icon.setPadding(8, 8, 8, 8);
                name += context.getString(R.string.duplicate_files_movies);
                break;
            case DOCUMENT:
                holder.icon.setImageResource(R.drawable.ic_insert_drive_file_white_48dp);
                holder.icon.setPadding(8, 8, 8, 8);
                name += context.getString(R.string.duplicate_files_documents);
                break;
            default:
                holder.icon.setImageResource(R.drawable.ic_insert_drive_file_white_48dp);
                holder.icon.setPadding(8, 8, 8, 8);
                name += context.getString(R.string.duplicate_files_general_files);
                break;
        }
        holder.name.setText(name);

    }

    @Override
    public int getItemCount() {
        return allItems.size();
    }



}
