package de.priradex.abcore.fragments.dialogs.about;

/**
 * Another app of the vendor, as its server describes it.
 */
public class OtherApp {
    public String app;
    public String slogan;
    public String imageURL;
    public String url;
}
