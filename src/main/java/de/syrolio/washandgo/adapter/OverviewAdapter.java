/*
 * Drives the overview screen: a fixed list of OverviewItem entries, one per feature, each showing
 * a cleanable size, title, subtitle and icon. The list order built in the constructor must match
 * getPositionOfItem and getItemOfPosition. These translate between list positions and the Item
 * enum, and the last two entries shift by one when the WhatsApp entry is present. Callers report
 * results through refreshItem or clear them with reset. The premium state read from PremiumHelper
 * decides which entries are coloured and which show the premium badge. Row clicks reach the
 * ClickListener as an Item.
 */
package de.syrolio.washandgo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.model.OverviewItem;
import de.syrolio.washandgo.premium.PremiumHelper;

import java.util.ArrayList;

public class OverviewAdapter extends RecyclerView.Adapter<OverviewAdapter.ViewHolder> implements View.OnClickListener {
    ArrayList<OverviewItem> items = new ArrayList<>();
    /**
     * Cached from PremiumHelper and refreshed only by onPremiumUpdated.
     */
    boolean isPremium = false;
    int disabledColor;
    int enabledColor;
    ClickListener listener;
    Context context;
    /**
     * Decides whether a WhatsApp entry takes position 4. The constructor sets it to false before
     * building the list, so that entry is not added there.
     */
    boolean isWhatsAppInstalled = false;

    public OverviewAdapter(Context context, ClickListener listener) {
        this.listener = listener;
        this.context = context;
        disabledColor = ContextCompat.getColor(context, R.color.grey);
        enabledColor = ContextCompat.getColor(context, R.color.black);
        isPremium = PremiumHelper.isPremium(context);
        isWhatsAppInstalled = false;
        // The insertion order here defines the positions used by getPositionOfItem and
        // getItemOfPosition; reordering these lines means changing both methods.
        items.add(new OverviewItem(R.string.overview_apps_title, R.string.overview_apps_subtitle, R.drawable.ic_apps, false));
        items.add(new OverviewItem(R.string.overview_files_title, R.string.overview_files_subtitle, R.drawable.ic_folder, false));
        items.add(new OverviewItem(R.string.overview_duplicate_files_title, R.string.overview_duplicate_files_subtitle, R.drawable.ic_double_data, false));
        items.add(new OverviewItem(R.string.overview_cache_title, R.string.overview_cache_subtitle, R.drawable.ic_cache, false));
        if (isWhatsAppInstalled) {
            items.add(new OverviewItem(R.string.whatsapp_title, R.string.whatsapp_subtitle, R.drawable.ic_double_data, false));
        }
        // Only the two anti-spy entries are premium-locked.
        items.add(new OverviewItem(R.string.overview_antispyapps_title, R.string.overview_antispyapps_subtitle, R.drawable.ic_suspicious_apps, true));
        items.add(new OverviewItem(R.string.overview_antispywifi_title, R.string.overview_antispywifi_subtitle, R.drawable.ic_wifi_unsecure, true));
    }


    public OverviewItem getItem(int position) {
        return items.get(position);
    }

    /**
     * For WHATSAPP while isWhatsAppInstalled is false, the position is -1 and items.get throws
     * IndexOutOfBoundsException.
     */
    public OverviewItem getItem(OverviewAdapter.Item type) {
        return items.get(getPositionOfItem(type));
    }

    /**
     * Marks every entry as not calculated and shows "??". onBindViewHolder then renders that text
     * in the size field with an empty unit and the refresh icon.
     */
    public void reset() {
        for (OverviewItem item : items) {
            item.isCalculated = false;
            item.cleanableSize = "??";
        }
        this.notifyDataSetChanged();
    }

    @Override
    public OverviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View view = inflater.inflate(R.layout.item_overview, parent, false);
        // Return a new holder instance
        return new OverviewAdapter.ViewHolder(view);
    }

    /**
     * Rereads the premium state and rebinds all rows so that colours and badges follow it.
     */
    public void onPremiumUpdated() {
        isPremium = PremiumHelper.isPremium(context);
        this.notifyDataSetChanged();
    }

    public enum Item {
        APPS,
        FILES,
        DUPLICATE_FILES,
        CACHE,
        WHATSAPP,
        ANTISPY_APPS,
        ANTISPY_WIFI
    }

    /**
     * Without the WhatsApp entry, ANTISPY_APPS is at 4 and ANTISPY_WIFI at 5, and WHATSAPP gives
     * -1. With it, WHATSAPP takes 4 and both anti-spy entries move up by one.
     */
    public int getPositionOfItem(Item item) {
        switch (item) {
            case APPS:
                return 0;
            case FILES:
                return 1;
            case DUPLICATE_FILES:
                return 2;
            case CACHE:
                return 3;
            case WHATSAPP:
                if (isWhatsAppInstalled)
                    return 4;
                return -1;
            case ANTISPY_APPS:
                if (isWhatsAppInstalled)
                    return 5;
                return 4;
            case ANTISPY_WIFI:
                if (isWhatsAppInstalled)
                    return 6;
                return 5;
        }
        return -1;
    }

    /**
     * Inverse of getPositionOfItem. Position 6 without the WhatsApp entry, or any position outside
     * 0 to 6, gives null.
     */
    public Item getItemOfPosition(int position) {
        switch (position) {
            case 0:
                return Item.APPS;
            case 1:
                return Item.FILES;
            case 2:
                return Item.DUPLICATE_FILES;
            case 3:
                return Item.CACHE;
            case 4:
                if (isWhatsAppInstalled)
                    return Item.WHATSAPP;
                return Item.ANTISPY_APPS;
            case 5:
                if (isWhatsAppInstalled)
                    return Item.ANTISPY_APPS;
                return Item.ANTISPY_WIFI;
            case 6:
                if (isWhatsAppInstalled)
                    return Item.ANTISPY_WIFI;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OverviewItem item = items.get(position);
        holder.title.setText(item.titleResID);
        holder.subtitle.setText(item.subTitleResID);
        holder.icon.setImageResource(item.iconResID);
        // A size such as "12.5 MB" splits into number and unit for the two views; anything else,
        // such as "??", goes whole into the size view.
        String[] parts = item.cleanableSize.split(" ");
        if (parts.length == 2) {
            holder.size.setText(parts[0]);
            holder.unit.setText(parts[1]);
        } else {
            holder.size.setText(item.cleanableSize);
            holder.unit.setText("");
        }

        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
        boolean colored = false;
        // A row is coloured only once its value is calculated and it is either unlocked or the
        // user is premium.
        if (isPremium || !item.isPremiumLocked) {
            if (item.isCalculated) {
                colored = true;
            }
        }
        int textColor = colored ? enabledColor : disabledColor;
        holder.title.setTextColor(textColor);
        holder.subtitle.setTextColor(textColor);
        // Uncoloured rows get a grey icon tint; TRANSPARENT clears any tint left on a recycled
        // view.
        holder.icon.setColorFilter(!colored ? disabledColor : Color.TRANSPARENT);
        // Calculated rows show the size in the item's own colour and keep the feature icon;
        // otherwise the grey refresh icon replaces the icon set above.
        if (item.isCalculated) {
            holder.size.setTextColor(item.textColor);
            holder.unit.setTextColor(item.textColor);
            holder.icon.setImageResource(item.iconResID);
        } else {
            holder.size.setTextColor(textColor);
            holder.unit.setTextColor(textColor);
            holder.icon.setImageResource(R.drawable.ic_refresh_grey600_48dp);
        }


        holder.premium.setVisibility(View.VISIBLE);
        // The premium badge shows only for locked items while the user is not premium.
        if (!isPremium && item.isPremiumLocked) {
            holder.premium.setVisibility(View.VISIBLE);
        } else
            holder.premium.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the list position set in onBindViewHolder. It is mapped back to an Item so
        // listeners need not know the list order.
        int position = (int) v.getTag();
        listener.onOverviewItemClicked(getItemOfPosition(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public interface ClickListener {
        void onOverviewItemClicked(Item item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView size;
        TextView unit;
        TextView title;
        TextView subtitle;
        ImageView icon;
        ImageView btn;
        ImageView premium;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            size = itemView.findViewById(R.id.size);
            unit = itemView.findViewById(R.id.unit);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            icon = itemView.findViewById(R.id.icon);
            btn = itemView.findViewById(R.id.btn);
            premium = itemView.findViewById(R.id.premium);
        }
    }

    /**
     * textColor goes straight to setTextColor, so it must be a resolved color int, not a
     * resource id.
     */
    public void refreshItem(int position, String cleanableSize, int textColor, boolean isCalculated) {
        // position is a list position, such as one returned by getPositionOfItem.
        items.get(position).cleanableSize = cleanableSize;
        items.get(position).textColor = textColor;
        items.get(position).isCalculated = isCalculated;
        this.notifyItemChanged(position);
        this.notifyDataSetChanged();
    }

}
