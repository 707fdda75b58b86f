/*
 * Binds apps to rows that show size, name, an install-date or usage line, an ignored marker and a
 * checkbox. Rows come from filteredItems, which is empty until setFilteredItems is called, while
 * selectAll and deselectAll walk allItems. Toggling a checkbox, either directly or by tapping the
 * size text, writes isSelected into the AppInfo and calls listener.onSelectionChanged. Tapping the
 * icon hands the AppInfo to listener.onIconClicked, and getSelectedApps gathers the flagged apps
 * from the filtered list.
 */
package de.syrolio.washandgo.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.AppInfo;
import de.syrolio.washandgo.utils.AppDateUtils;
import de.syrolio.washandgo.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {
  public static final int SORT_BY_SIZE = 0;
  public static final int SORT_BY_AGE = 1;
  public static final int SORT_BY_NAME = 2;
  public static final int SORT_BY_USAGE = 3;
  Context context;
  private ArrayList<AppInfo> allItems = new ArrayList<>();
  private ArrayList<AppInfo> filteredItems = new ArrayList<>();
  Listener listener;

  /**
   * When this is true and the app has a last-used date, the info line shows last month's usage
   * time instead of the install date.
   */
  boolean showUStats = false;

  public interface Listener {
    void onIconClicked(AppInfo info);

    void onSelectionChanged();
  }

  public AppsAdapter(
      Context context, ArrayList<AppInfo> items, Listener listener, boolean hasUsageStats) {
    this.context = context;
    this.listener = listener;
    this.showUStats = hasUsageStats;
    allItems = items;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    TextView size;
    TextView name;
    TextView info;
    ImageView icon;
    CheckBox checkbox;
    View ignored;

    public ViewHolder(View v) {
      super(v);
      size = v.findViewById(R.id.size);
      name = v.findViewById(R.id.name);
      info = v.findViewById(R.id.info);
      icon = v.findViewById(R.id.icon);
      checkbox = v.findViewById(R.id.checkbox);
      ignored = v.findViewById(R.id.ignored);
    }
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    final AppInfo info = filteredItems.get(position);
    // Size is shown only below Android O. From O on the text is set to empty so that a recycled
    // holder does not keep an older row's size.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      holder.size.setText(FileUtils.sizeToString(info.getAppSize()));
    } else {
      holder.size.setText("");
    }

    holder.name.setText(info.getAppName());
    // The tag is the AppInfo, so clickListener passes this row's app without looking up a
    // position.
    holder.icon.setTag(info);
    holder.icon.setOnClickListener(clickListener);
    holder.icon.setImageDrawable(info.getIcon());

    // Setting the enabled state on every bind re-enables a recycled holder's checkbox for a user
    // app.
    switch (info.getType()) {
      case USER:
        holder.checkbox.setEnabled(true);
        break;
      case SYSTEM:
        holder.checkbox.setEnabled(false);
        break;
    }

    // The date check only picks which text to show. The text itself is last month's usage time,
    // formatted by AppDateUtils.formatDuration.
    if (showUStats && info.getLastUsedDate() != null) {
      String timeAgo = AppDateUtils.formatDuration(context, info.getTimeUsedLastMonth());
      holder.info.setText(context.getString(R.string.apps_duration, timeAgo));
    } else {
      // getInstallDate is formatted as a numeric date with the year and no time of day.
      String installDate =
          DateUtils.formatDateTime(
              context,
              info.getInstallDate(),
              DateUtils.FORMAT_SHOW_DATE
                  | DateUtils.FORMAT_SHOW_YEAR
                  | DateUtils.FORMAT_NUMERIC_DATE);
      String installDateStr = context.getString(R.string.apps_installdate, installDate);
      holder.info.setText(installDateStr);
    }

    // Both branches set all three text colours and the marker, so a recycled holder loses the
    // previous app's styling.
    if (info.isIgnored) {
      holder.size.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.name.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.info.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.ignored.setVisibility(View.VISIBLE);
    } else {
      holder.size.setTextColor(ContextCompat.getColor(context, R.color.black));
      holder.name.setTextColor(ContextCompat.getColor(context, R.color.black));
      holder.info.setTextColor(ContextCompat.getColor(context, R.color.black));
      holder.ignored.setVisibility(View.GONE);
    }

    // Selections
    holder.checkbox.setTag(info);
    // Without detaching first, setChecked would fire checkboxListener for the newly tagged app and
    // call onSelectionChanged on every bind.
    holder.checkbox.setOnCheckedChangeListener(null);
    holder.checkbox.setChecked(info.isSelected);
    holder.checkbox.setOnCheckedChangeListener(checkboxListener);

    holder.size.setTag(info);
    holder.size.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The isEnabled check keeps system apps from being selected by tapping the size text.
            // A toggle still passes through checkboxListener.
            if (holder.checkbox.isEnabled()) {
              holder.checkbox.setChecked(!holder.checkbox.isChecked());
            }
          }
        });
  }

  CompoundButton.OnCheckedChangeListener checkboxListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
          // The flag is set before the listener is called, so a getSelectedApps call made from the
          // listener already includes the change.
          AppInfo info = (AppInfo) v.getTag();
          info.isSelected = isChecked;
          listener.onSelectionChanged();
        }
      };

  View.OnClickListener clickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AppInfo info = (AppInfo) v.getTag();
          listener.onIconClicked(info);
        }
      };

  @Override
  public int getItemCount() {
    return filteredItems.size();
  }

  public void setFilteredItems(ArrayList<AppInfo> filteredItems) {
    this.filteredItems = filteredItems;
    notifyDataSetChanged();
  }

  /**
   * Only filtered items are checked, so selected apps hidden by the filter are left out. Each call
   * returns a new list.
   */
  public ArrayList<AppInfo> getSelectedApps() {
    ArrayList<AppInfo> selected = new ArrayList<>();
    for (AppInfo item : filteredItems) {
      if (item.isSelected) {
        selected.add(item);
      }
    }
    return selected;
  }

  public ArrayList<AppInfo> getAllItems() {
    return allItems;
  }

  /**
   * Both removals match by equality, and the RecyclerView is not notified here.
   */
  public void onItemRemoved(AppInfo item) {
    allItems.remove(item);
    filteredItems.remove(item);
  }

  /**
   * Marks every app in allItems, including system apps with disabled checkboxes and apps outside
   * the filter. It neither redraws nor calls onSelectionChanged, so the caller must do both.
   */
  public void selectAll() {
    Iterator<AppInfo> it = allItems.iterator();
    while (it.hasNext()) {
      AppInfo item = it.next();
      item.isSelected = true;
    }
  }

  public void deselectAll() {
    Iterator<AppInfo> it = allItems.iterator();
    while (it.hasNext()) {
      AppInfo item = it.next();
      item.isSelected = false;
    }
  }
}
