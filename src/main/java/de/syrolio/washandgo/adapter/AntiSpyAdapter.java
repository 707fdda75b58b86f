/*
 * Shows installed apps with their alert level, an ignored marker and a selection checkbox, and
 * expands a row to list that app's permissions. Rows come from filteredItems, which stays empty
 * until setFilteredItems supplies a list. allItems is only handed out or shrunk. Tapping the icon,
 * the title or the details icon flips the app's isExpanded flag and rebinds the row, and each bind
 * inflates one text row per permission. Checkbox changes write isSelected into the AppInfo, and
 * getSelectedApps and getHighlyRiskApps later read those flags from the filtered list.
 */
package de.syrolio.washandgo.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.AppInfo;
import de.syrolio.washandgo.model.AppPermission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedSet;

public class AntiSpyAdapter extends RecyclerView.Adapter<AntiSpyAdapter.ViewHolder> {
  Context context;
  /**
   * This is the list given to the constructor, kept by reference. Rows are never drawn from it.
   */
  ArrayList<AppInfo> allItems;
  /**
   * It starts empty, so getItemCount is 0 and nothing is drawn until setFilteredItems is called.
   */
  private ArrayList<AppInfo> filteredItems = new ArrayList<>();
  /**
   * It is typed as the AppsAdapter listener, and this class only ever calls its
   * onSelectionChanged.
   */
  AppsAdapter.Listener listener;

  public interface Listener {
    void onSelectionChanged();
  }

  public AntiSpyAdapter(Context context, ArrayList<AppInfo> items, AppsAdapter.Listener listener) {
    this.context = context;
    this.allItems = items;
    this.listener = listener;
  }

  /**
   * Only the filtered list is scanned. An app counts when its level is ALERT_LVL_HIGH and it is
   * not ignored, so a high-risk app that is ignored or filtered out is left out. An empty filtered
   * list gives an empty result.
   */
  public ArrayList<AppInfo> getHighlyRiskApps() {
    ArrayList<AppInfo> highlyRisk = new ArrayList<>();
    for (AppInfo info : filteredItems) {
      if (info.getAlertLvl() == AppInfo.ALERT_LVL_HIGH && !info.isIgnored) {
        highlyRisk.add(info);
      }
    }
    return highlyRisk;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView subTitle;
    public ImageView icon;
    public View ignored;
    public View background;
    public View detailsContainer;
    public View titleContainer;
    public CheckBox checkbox;
    public LinearLayout expandableLayout;
    public ImageView detailsIcon;

    public ViewHolder(View itemView) {
      super(itemView);
      title = itemView.findViewById(R.id.txtTitle);
      subTitle = itemView.findViewById(R.id.txtSubtitle);
      background = itemView.findViewById(R.id.background);
      detailsContainer = itemView.findViewById(R.id.detailsContainer);
      titleContainer = itemView.findViewById(R.id.titleContainer);
      icon = itemView.findViewById(R.id.imgIcon);
      checkbox = itemView.findViewById(R.id.checkbox);
      detailsIcon = itemView.findViewById(R.id.detailsIcon);
      expandableLayout = itemView.findViewById(R.id.expandableLayout);
      ignored = itemView.findViewById(R.id.ignored);
    }
  }

  /**
   * The icon, the title container and the details icon share this listener, and each carries its
   * position as an Integer tag. notifyItemChanged rebinds the row, and that bind shows or hides
   * expandableLayout from the flipped flag.
   */
  View.OnClickListener mExpandListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int position = (int) v.getTag();
      AppInfo info = getItem(position);
      info.isExpanded = !info.isExpanded;
      notifyItemChanged(position);
    }
  };
  View.OnClickListener mDetailsListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag is the AppPermission set on the permission row during bind. A permission with a
      // null description opens no dialog, so the tap does nothing.
      AppPermission info = (AppPermission) v.getTag();
      if (info.description != null) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(info.name);
        builder.setMessage(info.description);
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    }
  };

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_antispy, parent, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(final AntiSpyAdapter.ViewHolder holder, final int position) {
    final AppInfo info = getItem(position);
    holder.title.setText(info.getAppName());
    holder.icon.setImageDrawable(info.getIcon());
    // Padding and background are reset on every bind, so a reused view shows only the app's
    // drawable.
    holder.icon.setPadding(0, 0, 0, 0);
    holder.icon.setBackgroundResource(0);

    // Only the three known levels set the subtitle and the icon. Any other value leaves whatever
    // the holder showed before.
    switch (info.getAlertLvl()) {
      case AppInfo.ALERT_LVL_LOW:
        holder.subTitle.setText(R.string.m_antispy_warnlevel_green);
        holder.detailsIcon.setImageResource(R.drawable.ic_check);
        break;
      case AppInfo.ALERT_LVL_MEDIUM:
        holder.subTitle.setText(R.string.m_antispy_warnlevel_yellow);
        holder.detailsIcon.setImageResource(R.drawable.ic_alert_warning);
        break;
      case AppInfo.ALERT_LVL_HIGH:
        holder.subTitle.setText(R.string.m_antispy_warnlevel_red);
        holder.detailsIcon.setImageResource(R.drawable.ic_alert_error);
        break;
    }

    // Both branches set every colour and the marker's visibility, so a recycled holder loses the
    // previous app's look. In the else branch setColorFilter(0) applies a fully transparent
    // colour, so the icon shows untinted.
    if (info.isIgnored) {
      holder.title.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.subTitle.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.ignored.setVisibility(View.VISIBLE);
      holder.detailsIcon.setColorFilter(ContextCompat.getColor(context, R.color.grey));
    } else {
      holder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
      holder.subTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
      holder.ignored.setVisibility(View.GONE);
      holder.detailsIcon.setColorFilter(0);
    }

    // The tag is rewritten on every bind because a holder is reused at other positions.
    // mExpandListener reads it to find the item to toggle.
    holder.icon.setTag(position);
    holder.icon.setOnClickListener(mExpandListener);

    holder.titleContainer.setTag(position);
    holder.titleContainer.setOnClickListener(mExpandListener);

    holder.detailsIcon.setTag(position);
    holder.detailsIcon.setOnClickListener(mExpandListener);

    holder.expandableLayout.setVisibility(info.isExpanded ? View.VISIBLE : View.GONE);

    // Selections
    holder.checkbox.setTag(info);
    // The listener is detached first so that setChecked does not fire checkboxListener. Otherwise
    // each bind would call onSelectionChanged even though nothing changed.
    holder.checkbox.setOnCheckedChangeListener(null);
    holder.checkbox.setChecked(info.isSelected);
    holder.checkbox.setOnCheckedChangeListener(checkboxListener);

    // System apps get a disabled checkbox. The enabled state is set on every bind so that a
    // recycled holder is re-enabled for a user app.
    switch (info.getType()) {
      case USER:
        holder.checkbox.setEnabled(true);
        break;
      case SYSTEM:
        holder.checkbox.setEnabled(false);
        break;
    }

    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A recycled holder still holds its previous app's permission rows, so they are cleared before
    // the new ones are added.
    holder.expandableLayout.removeAllViews();
    SortedSet<AppPermission> permissions = info.getAppPermissions();
    // A null or empty set leaves the expanded area blank.
    if (permissions != null && permissions.size() > 0) {
      Iterator<AppPermission> it = permissions.iterator();
      while (it.hasNext()) {
        AppPermission permission = it.next();
        TextView permissionV =
            (TextView) inflater.inflate(R.layout.listitem_antispy_permission, null);

        if (permission.isDangerous) {
          permissionV.setTextColor(context.getResources().getColor(R.color.yellow_dark));
        }

        // This is checked after isDangerous, so a permission that is both shows red rather than
        // dark yellow.
        if (permission.isSpyPermission) {
          permissionV.setTextColor(context.getResources().getColor(R.color.red));
        }
        permissionV.setText(permission.name);
        permissionV.setTag(permission);
        permissionV.setOnClickListener(mDetailsListener);
        holder.expandableLayout.addView(permissionV);
      }
    }
  }

  /**
   * The tag is the AppInfo itself, so the flag goes straight into the model and survives view
   * recycling.
   */
  CompoundButton.OnCheckedChangeListener checkboxListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
          AppInfo info = (AppInfo) v.getTag();
          info.isSelected = isChecked;
          listener.onSelectionChanged();
        }
      };

  /**
   * The list is kept by reference, and every row is redrawn.
   */
  public void setFilteredItems(ArrayList<AppInfo> filteredItems) {
    this.filteredItems = filteredItems;
    notifyDataSetChanged();
  }

  private AppInfo getItem(int position) {
    return filteredItems.get(position);
  }

  @Override
  public int getItemCount() {
    return filteredItems.size();
  }

  /**
   * Only the filtered list is read, so a selected app that is currently filtered out is not
   * returned.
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
   * Both removals match by equality, and the RecyclerView is not notified here, so the caller has
   * to redraw.
   */
  public void onItemRemoved(AppInfo item) {
    allItems.remove(item);
    filteredItems.remove(item);
  }
}
