/*
 * Shows saved Wi-Fi configurations in a RecyclerView, one row each with the SSID, a security label
 * and two icons, and keeps a checked flag per row. setItems sorts the list, rebuilds the matching
 * selected array with open networks checked, and triggers a rebind. onBindViewHolder reads and
 * writes that array by position, and getSelectedItems returns the checked configurations. Because
 * the flags are indexed by position, the array and the list have to be replaced together, and only
 * setItems does that.
 */
package de.syrolio.washandgo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.WifiSecurity;
import de.syrolio.washandgo.utils.WifiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiAdapter extends RecyclerView.Adapter<WifiAdapter.ViewHolder>
{
    /**
     * Starts empty, so getItemCount reports 0 and no row binds until setItems supplies a list.
     */
    private List<WifiConfiguration> items = new ArrayList<>();
    private Context context;
    /**
     * One flag per entry of items at the same index. It is null until the first setItems, and each
     * later call rebuilds it, so earlier checks are dropped.
     */
    private boolean[] selected;

    public WifiAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * The list is sorted before the flags are built, so flag i always refers to sorted position i.
     */
    public void setItems(List<WifiConfiguration> items)
    {
        // Sorts the caller's list in place, ascending by WifiSecurity declaration order.
        Collections.sort(items, new Comparator<WifiConfiguration>()
        {
            @Override
            public int compare(WifiConfiguration lhs, WifiConfiguration rhs)
            {
                return WifiHelper.getSecurity(lhs).compareTo(WifiHelper.getSecurity(rhs));
            }
        });

        this.items = items;
        // For a list with one open network and one WPA network, the open network's flag starts
        // true and the other starts false.
        selected = new boolean[items.size()];

        // unencrypted networks are preselected
        for (int i = 0; i < items.size(); i++)
        {
            if (WifiHelper.getSecurity(items.get(i)) == WifiSecurity.NONE)
            {
                selected[i] = true;
            }
        }

        // Rebinds every row, because both the order and the flags may have changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View layout = inflater.inflate(R.layout.item_wifi, viewGroup, false);

        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {
        final WifiConfiguration wifiConfiguration = items.get(position);
        // Concatenating with "" turns a null SSID into the text "null" instead of passing null to
        // setText.
        viewHolder.name.setText(wifiConfiguration.SSID + "");
        int iconResource;
        int securityIconResource;
        WifiSecurity security = WifiHelper.getSecurity(wifiConfiguration);
        // Open networks get the plain Wi-Fi icon with an error badge. WEP and WPA get the lock
        // icon with a warning badge, and only WPA_2 gets the check badge. Any other value falls
        // back to the plain icon with a warning.
        switch (security)
        {
            case NONE:
                iconResource = R.drawable.ic_wifi;
                securityIconResource = R.drawable.ic_alert_error;
                break;
            case WEP:
                iconResource = R.drawable.ic_action_wifi_lock;
                securityIconResource = R.drawable.ic_alert_warning;
                break;
            case WPA_2:
                iconResource = R.drawable.ic_action_wifi_lock;
                securityIconResource = R.drawable.ic_check;
                break;
            case WPA:
                iconResource = R.drawable.ic_action_wifi_lock;
                securityIconResource = R.drawable.ic_alert_warning;
                break;
            default:
                iconResource = R.drawable.ic_wifi;
                securityIconResource = R.drawable.ic_alert_warning;
                break;
        }

        String type;

        if (security == WifiSecurity.NONE)
        {
            type = context.getString(R.string.wifi_encrypted_none);
        }
        else
        {
            // The enum constant name is shown as it is, for example WPA_2, inside the
            // wifi_encrypted_with format string.
            type = security.name();
        }

        viewHolder.security.setText(context.getString(R.string.wifi_encrypted_with, type));

        viewHolder.image.setImageResource(securityIconResource);
        viewHolder.icon.setImageResource(iconResource);

        // The checkbox is used only up to API 22 (LOLLIPOP_MR1).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // A recycled holder still carries the listener from the row it last showed. Clearing
            // it first stops setChecked below from writing this row's state into that old row's
            // flag.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(selected[position]);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // The position is captured when the row is bound, so the flag written is the
                    // one for the row this holder was bound to.
                    selected[position] = isChecked;
                }
            });
        }
        else
        {
            // With no visible checkbox the flags stay as setItems left them, so getSelectedItems
            // returns exactly the open networks.
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // Both branches set the typeface because holders are reused; without the reset, a recycled
        // row could stay bold.
        if (wifiConfiguration.status == WifiConfiguration.Status.CURRENT)
        {
            // Passing the current typeface keeps its family and only adds bold.
            viewHolder.name.setTypeface(viewHolder.name.getTypeface(), Typeface.BOLD);
            viewHolder.security.setTypeface(viewHolder.security.getTypeface(), Typeface.BOLD);
        }
        else
        {
            viewHolder.name.setTypeface(null, Typeface.NORMAL);
            viewHolder.security.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Builds a new list from the flags in the sorted display order. It relies on selected having
     * the same length as items, which setItems sets up.
     */
    public ArrayList<WifiConfiguration> getSelectedItems()
    {
        ArrayList<WifiConfiguration> selectedItems = new ArrayList<>();

        for (int i = 0; i < items.size(); i++)
        {
            if (selected[i])
            {
                selectedItems.add(items.get(i));
            }
        }

        return selectedItems;
    }

    /**
     * Looks up the five child views once when a row is inflated, so binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public TextView security;
        public ImageView image;
        public ImageView icon;
        public CheckBox checkBox;

        public ViewHolder(View itemView)
        {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            security = itemView.findViewById(R.id.security);
            image = itemView.findViewById(R.id.image);
            icon = itemView.findViewById(R.id.icon);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
