package de.priradex.abcore.tracking;

/**
 * Categories of tracked events.
 */
public enum TrackingCategories {
    APP_RATING,
    PREMIUM_UPGRADE,
    COMPANY_CONTACT,
    GENERAL
}
