package de.syrolio.washandgo.model;

import android.graphics.Color;

/**
 * Display data for one overview row. It holds resource ids for text and icon, a size text that
 * reads "??" until set, a premium lock flag taken from the constructor, a calculated flag, and a
 * text colour that starts black.
 */
public class OverviewItem {
    public int titleResID;
    public int subTitleResID;
    public int iconResID;
    public String cleanableSize = "??";
    public boolean isPremiumLocked = false;
    public boolean isCalculated = false;
    public int textColor = Color.BLACK;

    public OverviewItem(int titleResID, int subTitleResID, int iconResID, boolean isPremiumFeature) {

        this.titleResID = titleResID;
        this.subTitleResID = subTitleResID;
        this.iconResID = iconResID;
        this.isPremiumLocked = isPremiumFeature;
    }

}
