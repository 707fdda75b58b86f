package de.priradex.abcore;

/**
 * Values of the app that the library's dialogs show. The app sets them when it starts.
 */
public class Config {
    /** Icon of the rating dialog. */
    public static int APP_ICON = 0;
    /** Icon of the about dialog. */
    public static int APP_ICON_LARGE = 0;
    /** Name under which the vendor's server knows the app (about dialog, other apps). */
    public static String APP_NAME = null;
}
