package de.priradex.abcore.database;

/**
 * How a DBCondition compares its column with its value.
 */
public enum DBConditionType {
    EQUALS
}
