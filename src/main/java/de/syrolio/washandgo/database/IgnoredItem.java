/*
 * Stores one ignored item as a key string plus one of four numeric type codes. For caches, the key
 * is built by getCacheKey and read back by parseCacheID.
 */
package de.syrolio.washandgo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Area of responsibility: Keep place for ignored items like cache apps, files etc.
 */
@DatabaseTable(tableName = "IgnoredItem")
public class IgnoredItem implements Serializable {

    public static final String FIELD_ID = "id";
    public static final String FIELD_KEY = "key";
    public static final String FIELD_TYPE = "type";

    public static int TYPE_APP_SIZE = 0;
    public static int TYPE_APP_ANTI_SPY = 1;
    public static int TYPE_FILE = 2;
    public static int TYPE_CACHE = 3;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String key = "";

    @DatabaseField
    public int type = 0;


    public IgnoredItem() {
    }

    public static String getCacheKey(int cacheID) {
        return "CACHE_" + cacheID;
    }

    /**
     * Inverse of getCacheKey: "CACHE_7" splits into CACHE and 7 and yields 7. A key without an
     * underscore throws ArrayIndexOutOfBoundsException, and a non-numeric second part throws
     * NumberFormatException.
     */
    public static int parseCacheID(String key) {
        String[] parts = key.split("_");
        return Integer.parseInt(parts[1]);
    }

    @Override
    public String toString() {
        return "IgnoredItem " + key + " " + type;
    }
}
