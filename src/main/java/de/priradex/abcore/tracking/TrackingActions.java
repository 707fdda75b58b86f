package de.priradex.abcore.tracking;

/**
 * Actions of tracked events: a user's click or an answer of the system.
 */
public enum TrackingActions {
    CLICKED,
    SYSTEM_RESPONSE
}
