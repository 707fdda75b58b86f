/*
 * Binds FileInfo rows into item_file views and reports checkbox toggles. setItems replaces the
 * list and redraws it. onBindViewHolder fills each row and tags its checkbox with that row's
 * FileInfo. The one shared checkboxListener reads the item back from that tag, stores the new
 * isSelected and passes both to the Listener, so the Listener must be set before any box can be
 * toggled.
 */
package de.syrolio.washandgo.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.FileInfo;
import de.syrolio.washandgo.utils.FileUtils;

import java.util.ArrayList;

/**
 * Lists the ignored files with name, path and a checkbox; a change of the checkbox goes to the
 * Listener with the row's file.
 */
public class FilesIgnoreAdapter extends RecyclerView.Adapter<FilesIgnoreAdapter.ViewHolder> {

    public interface Listener {
        void onSelectionChanged(FileInfo fileInfo, boolean newState);
    }

    /**
     * One listener serves every row. It reads the item from the checkbox tag, not from an adapter
     * position, so a recycled view always reports the item it currently shows.
     */
    CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            FileInfo currentItem = (FileInfo) compoundButton.getTag();
            // The flag is written on the item itself, so a later rebind of this row restores the
            // state the user chose.
            currentItem.isSelected = b;
            listener.onSelectionChanged(currentItem, b);
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView path;
        TextView size;
        TextView age;
        CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            path = itemView.findViewById(R.id.path);
            size = itemView.findViewById(R.id.size);
            age = itemView.findViewById(R.id.age);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    Context context;
    Listener listener;
    /**
     * The external storage path, read once in the constructor and cut out of every displayed path.
     */
    String root;
    private ArrayList<FileInfo> allItems = new ArrayList<>();

    public FilesIgnoreAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The caller's list is kept by reference; it is not copied.
     */
    public void setItems(ArrayList<FileInfo> items) {
        this.allItems = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileInfo currentItem = allItems.get(position);
        holder.name.setText(currentItem.getFileName());
        // With root "/storage/emulated/0", the path "/storage/emulated/0/Download/a.zip" shows as
        // "/Download/a.zip".
        holder.path.setText(currentItem.getPath().replace(root, ""));
        holder.size.setText(FileUtils.sizeToString(currentItem.getFileSize()));
        // This list never shows the age field.
        holder.age.setVisibility(View.GONE);
        holder.checkbox.setTag(currentItem);
        // setChecked fires the change listener when the state differs, so the listener is detached
        // first. Otherwise restoring a recycled row would report a selection the user never made.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(currentItem.isSelected);
        holder.checkbox.setOnCheckedChangeListener(checkboxListener);
    }

    @Override
    public int getItemCount() {
        return allItems.size();
    }
}
