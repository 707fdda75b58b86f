/*
 * Lists files in a RecyclerView for browsing and selecting, with a checkbox, size, name, path and
 * age on each row. Two lists are kept: allItems, passed in by the caller, and filteredItems, set
 * through setFilteredItems, which is the list displayed and counted. Selection lives in each
 * FileInfo's isSelected flag. The checkbox listener and selectAll/deselectAll write it, and
 * getSelectedItems reads it back. Icon clicks, long presses on the background and every selection
 * change go out through the Listener.
 */
package de.syrolio.washandgo.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    public static final int SORT_BY_SIZE = 0;
    public static final int SORT_BY_AGE = 1;
    public static final int SORT_BY_NAME = 2;
    /**
     * Views carry their FileInfo as a tag set in onBindViewHolder, so one shared listener instance
     * serves every row.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FileInfo item = (FileInfo) view.getTag();
            listener.onIconClicked(item);
        }
    };
    View.OnLongClickListener longPressedListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
                FileInfo item = (FileInfo) view.getTag();
                listener.onItemLongClick(item);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
        }
    };
    /**
     * The new state is written into the model before notifying, so the listener can read the
     * current selection through getSelectedItems.
     */
    CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            FileInfo currentItem = (FileInfo) compoundButton.getTag();
            currentItem.isSelected = isChecked;
            listener.onSelectionChanged();
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View background;
        TextView size;
        TextView name;
        TextView age;
        TextView path;
        ImageView icon;
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            size = itemView.findViewById(R.id.size);
            name = itemView.findViewById(R.id.name);
            age = itemView.findViewById(R.id.age);
            path = itemView.findViewById(R.id.path);
            icon = itemView.findViewById(R.id.icon);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    Listener listener;

    private ArrayList<FileInfo> allItems = new ArrayList<>();
    /**
     * Starts empty, so no rows show until setFilteredItems is called.
     */
    private ArrayList<FileInfo> filteredItems = new ArrayList<>();
    /**
     * External storage path, stripped from displayed paths: with root /storage/emulated/0,
     * /storage/emulated/0/DCIM/a.jpg shows as /DCIM/a.jpg.
     */
    String root;
    int ignoredColor;
    int normalColor;
    Context context;

    public FileAdapter(Context context, ArrayList<FileInfo> allItems, Listener listener) {
        this.context = context;
        this.listener = listener;
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The caller's list is kept by reference, so onItemRemoved also changes it.
        this.allItems = allItems;
        ignoredColor = ContextCompat.getColor(context, R.color.grey_dark);
        normalColor = ContextCompat.getColor(context, R.color.black);
    }

    /**
     * Replaces the displayed list, kept by reference as given, and rebinds every row.
     */
    public void setFilteredItems(ArrayList<FileInfo> filteredItems) {
        this.filteredItems = filteredItems;
        this.notifyDataSetChanged();
    }

    @Override
    public FileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View view = inflater.inflate(R.layout.item_file, parent, false);
        // Return a new holder instance
        return new FileAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FileAdapter.ViewHolder holder, int position) {
        final FileInfo currentItem = filteredItems.get(position);
        holder.size.setText(FileUtils.sizeToString(currentItem.getFileSize()));
        holder.name.setText(currentItem.getFileName());
        holder.path.setText(currentItem.getPath().replace(root, ""));
        holder.age.setText(holder.age.getContext().getString(R.string.files_age, currentItem.getAgeInDays()));
        holder.checkbox.setTag(currentItem);
        // The listener is detached while the recycled checkbox is set to this file's state, so
        // binding itself never reports a selection change.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(currentItem.isSelected);
        holder.checkbox.setOnCheckedChangeListener(checkboxListener);

        holder.icon.setOnClickListener(clickListener);
        holder.icon.setTag(currentItem);
        holder.background.setTag(currentItem);
        holder.background.setOnLongClickListener(longPressedListener);
        // A thumbnail still loading for this holder's previous file must not land on this one.
        Picasso.get().cancelRequest(holder.icon);
        // Only images load a thumbnail, drawn edge to edge. The fixed icons keep 8 px padding, set
        // in every branch because holders are reused.
        switch (currentItem.type) {
            case IMAGE:
                Picasso.get().
                        load(currentItem.getFile()).fit().centerCrop()
                        .placeholder(R.drawable.ic_photo_white_48dp)
                        .error(R.drawable.ic_photo_white_48dp)
                        .into(holder.icon);
                holder.icon.setPadding(0, 0, 0, 0);
                break;
            case MUSIC:
                holder.icon.setImageResource(R.drawable.ic_music_note_white_48dp);
                holder.icon.setPadding(8, 8, 8, 8);

                break;
            case MOVIE:
                holder.icon.setImageResource(R.drawable.ic_movie_white_48dp);
                holder.icon.setPadding(8, 8, 8, 8);

                break;
            case DOCUMENT:
            default:
                holder.icon.setImageResource(R.drawable.ic_insert_drive_file_white_48dp);
                holder.icon.setPadding(8, 8, 8, 8);
                break;
        }
        // falls ignoriert, nun grau machen
        if (currentItem.isIgnored) {
            holder.size.setTextColor(ignoredColor);
            holder.name.setTextColor(ignoredColor);
            holder.path.setTextColor(ignoredColor);
            holder.age.setTextColor(ignoredColor);
        } else {
            // The normal colour must be restored explicitly, because a recycled holder may still
            // be grey from an ignored file.
            holder.size.setTextColor(normalColor);
            holder.name.setTextColor(normalColor);
            holder.path.setTextColor(normalColor);
            holder.age.setTextColor(normalColor);
        }


        holder.size.setTag(currentItem);
        // Tapping the size toggles the checkbox, which runs checkboxListener and so updates
        // isSelected and notifies the listener. A new listener is created on each bind because it
        // captures this holder.
        holder.size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.checkbox.setChecked(!holder.checkbox.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    /**
     * Marks every file in allItems, including files outside the current filter, without notifying;
     * visible checkboxes change only when their rows are rebound.
     */
    public void selectAll() {
        for (FileInfo item : allItems) {
            item.isSelected = true;
        }
    }

    public void deselectAll() {
        for (FileInfo item : allItems) {
            item.isSelected = false;
        }
    }

    /**
     * Reads only filteredItems, so selected files hidden by the current filter are not returned.
     */
    public ArrayList<FileInfo> getSelectedItems() {
        ArrayList<FileInfo> selectedItems = new ArrayList<>();
        for (FileInfo item : filteredItems) {
            if (item.isSelected) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public interface Listener {
        void onItemLongClick(FileInfo item);

        void onIconClicked(FileInfo item);

        void onSelectionChanged();
    }

    /**
     * Returns the displayed files that are not ignored; an empty filtered list gives an empty
     * result.
     */
    public ArrayList<FileInfo> getOutdatedFiles() {
        ArrayList<FileInfo> items = new ArrayList<>();
        for (FileInfo file : filteredItems) {
            if (!file.isIgnored) {
                items.add(file);
            }
        }
        return items;
    }


    /**
     * Sums the sizes of the same files that getOutdatedFiles returns. Ignored files add nothing,
     * and an empty list gives 0.
     */
    public long getAllFileSizes() {
        long size = 0;
        for (FileInfo file : filteredItems) {
            if (!file.isIgnored) {
                size += file.getFileSize();
            }
        }
        return size;
    }

    /**
     * Drops the file from both lists but does not notify, so the caller must trigger a rebind for
     * the row to disappear.
     */
    public void onItemRemoved(FileInfo item) {
        allItems.remove(item);
        filteredItems.remove(item);


    }

    public ArrayList<FileInfo> getAllItems() {
        return allItems;
    }
}
