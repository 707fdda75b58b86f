package de.priradex.abcore.database;

/**
 * One condition on a column (the field name of the entity), e.g. type EQUALS 2.
 */
public class DBCondition {
    public final String field;
    public final Object value;
    public final DBConditionType type;

    public DBCondition(String field, Object value, DBConditionType type) {
        this.field = field;
        this.value = value;
        this.type = type;
    }
}
