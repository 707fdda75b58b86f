/*
 * Lists archive entries by date and path, and passes delete taps and long presses back to a
 * listener. Each row's delete button and background carry the row position as a tag, and the
 * handlers look the item up in allItems by that position. setItems swaps the whole list, and
 * removeItem drops one entry and rebinds the rows after it.
 */
package de.syrolio.washandgo.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.database.FileArchive;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ViewHolder> {
  Context context;
  Listener listener;

  /**
   * The external storage root is read once in the constructor and cut out of each displayed path.
   */
  String root;

  /**
   * Medium date with short time in the default locale, built once per adapter and used as each
   * row's name.
   */
  DateFormat dateFormat =
      DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());

  private ArrayList<FileArchive> allItems = new ArrayList<>();

  public interface Listener {
    void onDeleteListener(FileArchive item, int position);

    void onShareClicked(FileArchive item);
  }

  public ArchiveAdapter(Context context, Listener listener) {
    this.context = context;
    this.listener = listener;
    root = Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public void setItems(ArrayList<FileArchive> items) {
    this.allItems = items;
    notifyDataSetChanged();
  }

  /**
   * For example, removing position 2 from five items leaves four, and the range call rebinds
   * positions 2 and 3. A position outside the list makes ArrayList.remove throw.
   */
  public void removeItem(int position) {
    allItems.remove(position);
    notifyItemRemoved(position);
    // The rows below are bound again, so the positions in their tags follow the removal.
    notifyItemRangeChanged(position, allItems.size() - position);
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView path;
    ImageView icon;
    ImageView delete;
    View background;

    public ViewHolder(View v) {
      super(v);
      name = v.findViewById(R.id.name);
      path = v.findViewById(R.id.path);
      icon = v.findViewById(R.id.icon);
      delete = v.findViewById(R.id.delete);
      background = v.findViewById(R.id.background);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_archive, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    FileArchive item = allItems.get(position);

    holder.name.setText(dateFormat.format(item.date));
    // replace removes every occurrence of root, not only a leading one. With root /sdcard, the
    // path /sdcard/backup/a.zip shows as /backup/a.zip.
    holder.path.setText(item.path.replace(root, ""));
    holder.delete.setOnClickListener(onDeleteListener);
    holder.delete.setTag(position);
    holder.background.setOnLongClickListener(onShareListener);
    holder.background.setTag(position);
  }

  @Override
  public int getItemCount() {
    return allItems.size();
  }

  View.OnClickListener onDeleteListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position comes from the tag written during bind, and both the item and that
          // position go to the listener.
          int position = (int) v.getTag();
          listener.onDeleteListener(allItems.get(position), position);
        }
      };

  View.OnLongClickListener onShareListener =
      new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          int position = (int) v.getTag();
          listener.onShareClicked(allItems.get(position));
          // Returning true consumes the long press, so the event goes no further.
          return true;
        }
      };
}
