/*
 * Shows cache categories with title, icon, size, an ignored marker and a checkbox, and keeps each
 * selection in the item's isSelected flag. Rows and selections both use the list passed to the
 * constructor. Every checkbox toggle, including one made by tapping the size text, passes through
 * checkboxListener, which stores the flag directly except when the WhatsApp item is being checked.
 * In that case a modal dialog opens, and its buttons set the flag and redraw all rows.
 */
package de.syrolio.washandgo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.CacheItem;
import de.syrolio.washandgo.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class CacheAdapter extends RecyclerView.Adapter<CacheAdapter.ViewHolder> {

  Context context;
  Listener listener;
  private ArrayList<CacheItem> allItems = new ArrayList<>();

  /**
   * It declares no methods, so the stored listener receives no calls from this adapter.
   */
  public interface Listener {}

  /**
   * The list is kept by reference, so getItems returns the caller's own list.
   */
  public CacheAdapter(Context context, ArrayList<CacheItem> items, Listener listener) {
    this.context = context;
    this.listener = listener;
    allItems = items;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    ImageView icon;
    CheckBox checkbox;
    TextView size;
    View ignored;

    public ViewHolder(View v) {
      super(v);
      title = v.findViewById(R.id.name);
      size = v.findViewById(R.id.size);
      ignored = v.findViewById(R.id.ignored);
      icon = v.findViewById(R.id.icon);
      checkbox = v.findViewById(R.id.checkbox);
    }
  }

  public ArrayList<CacheItem> getItems() {
    return allItems;
  }

  /**
   * The result is built from the isSelected flags. While the WhatsApp dialog is open, that item's
   * flag still holds its earlier value.
   */
  public ArrayList<CacheItem> getSelectedItems() {
    ArrayList<CacheItem> selectedItems = new ArrayList<>();
    for (CacheItem item : allItems) {
      if (item.isSelected) {
        selectedItems.add(item);
      }
    }
    return selectedItems;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cache, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    final CacheItem item = allItems.get(position);
    // titleResID and iconResID are resource ids, so the text and the image are loaded from
    // resources.
    holder.title.setText(item.titleResID);
    holder.size.setText(FileUtils.sizeToString(item.size));
    holder.icon.setImageResource(item.iconResID);

    // Selections
    holder.checkbox.setTag(position);
    // Detaching the listener matters here. Without it, binding a selected WhatsApp item into a
    // holder whose box was unchecked would fire checkboxListener and open the dialog again.
    holder.checkbox.setOnCheckedChangeListener(null);
    holder.checkbox.setChecked(item.isSelected);
    holder.checkbox.setOnCheckedChangeListener(checkboxListener);

    // Both branches set both colours and the marker, so a recycled holder loses the previous
    // item's styling.
    if (item.isIgnored) {
      holder.size.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.title.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.ignored.setVisibility(View.VISIBLE);
    } else {
      holder.size.setTextColor(ContextCompat.getColor(context, R.color.black));
      holder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
      holder.ignored.setVisibility(View.GONE);
    }

    holder.size.setTag(item);
    holder.size.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // This does not check isEnabled. It goes through checkboxListener, so the WhatsApp dialog
            // appears here too.
            holder.checkbox.setChecked(!holder.checkbox.isChecked());
          }
        });
  }

  CompoundButton.OnCheckedChangeListener checkboxListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
          int index = (int) v.getTag();
          CacheItem item = allItems.get(index);
          // Checking the WhatsApp item leaves isSelected unchanged until a dialog button decides.
          // Until then the checkbox shows checked. Unchecking it needs no confirmation.
          if (item.id == CacheItem.ID_WHATSAPP && isChecked) {
            showWhatsAppDialog(item);
          } else {
            item.isSelected = isChecked;
          }
        }
      };

  @Override
  public int getItemCount() {
    return allItems.size();
  }

  private void showWhatsAppDialog(final CacheItem item) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Get the layout inflater
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // The custom layout is inflated with a null parent and given to the builder as the dialog's
    // view.
    builder.setView(inflater.inflate(R.layout.dialog_whatsapp, null));

    builder.setTitle(R.string.cache_whatsapp);
    // Add action buttons
    builder.setPositiveButton(
        R.string.cache_whatsapp_confirm,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // notifyDataSetChanged rebinds every row, so the checkbox is redrawn from the flag.
            // The listener is detached during that bind, so the dialog does not reopen.
            item.isSelected = true;
            notifyDataSetChanged();
          }
        });
    builder.setNegativeButton(
        R.string.cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Clearing the flag and redrawing unchecks the box, which has shown as checked since
            // the tap.
            item.isSelected = false;
            notifyDataSetChanged();
          }
        });

    Dialog dialog = builder.create();
    // Don't close when clicked outside
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    dialog.show();
  }

  /**
   * Sets the flag directly, so the WhatsApp item is selected without the dialog. The caller has to
   * redraw.
   */
  public void selectAll() {
    Iterator<CacheItem> it = allItems.iterator();
    while (it.hasNext()) {
      CacheItem item = it.next();
      item.isSelected = true;
    }
  }

  /**
   * Like selectAll, this clears the flags without redrawing. Unchecking needs no dialog, so the
   * WhatsApp item is cleared too.
   */
  public void deselectAll() {
    Iterator<CacheItem> it = allItems.iterator();
    while (it.hasNext()) {
      CacheItem item = it.next();
      item.isSelected = false;
    }
  }
}
