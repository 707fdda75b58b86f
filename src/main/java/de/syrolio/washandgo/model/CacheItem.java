package de.syrolio.washandgo.model;

/**
 * Describes one cleanup category, such as a gallery or a download folder. It is identified by an
 * ID_ constant and carries string and icon resource ids.
 */
public class CacheItem {
    public static final int ID_GALLERY = 0;
    public static final int ID_WHATSAPP = 1;
    public static final int ID_EMPTY_FOLDERS = 2;
    public static final int ID_PLAY_SERVICES = 3;
    public static final int ID_GOOGLE_MAPS = 4;
    public static final int ID_YOUTUBE = 5;
    public static final int ID_INSTALL = 6;
    public static final int ID_DOWNLOAD = 7;
    public int id;
    public int titleResID;
    public int iconResID;
    public boolean isSelected;
    public boolean isIgnored;
    public boolean preSelected;
    public long size;

    /**
     * preSelected is only stored here; isSelected, isIgnored and size start at false and 0 until a
     * caller changes them.
     */
    public CacheItem(int id, int titleResID, int iconResID, boolean preSelected) {
        this.id = id;
        this.titleResID = titleResID;
        this.iconResID = iconResID;
        this.preSelected = preSelected;
    }

}
