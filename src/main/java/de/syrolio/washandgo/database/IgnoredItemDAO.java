/*
 * Keeps the ignored items of each type in one table behind a lazily created singleton. updateEntry
 * adds or removes a row to match a checked flag. getAllEntries and getAllEntriesMap read back the
 * rows of one type, the map keyed by item key for lookups.
 */
package de.syrolio.washandgo.database;

import android.content.Context;

import de.priradex.abcore.database.DBCondition;
import de.priradex.abcore.database.DBConditionType;
import de.priradex.abcore.database.DBDAO;

import java.util.ArrayList;
import java.util.HashMap;

public class IgnoredItemDAO {

    private static IgnoredItemDAO mInstance;
    DBDAO<IgnoredItem> mDBDAO;
    Context context;

    /**
     * The first Context wins; later calls return the existing instance unchanged.
     */
    public static IgnoredItemDAO getInstance(Context context) {
        if (mInstance == null) {
            // Will only be executed once.
            mInstance = new IgnoredItemDAO(context);
        }
        return mInstance;
    }

    private IgnoredItemDAO(Context context) {
        mDBDAO = new DBDAO<>(context,IgnoredItem.class);
        this.context = context;
    }


    public boolean createEntry(IgnoredItem item) {
       return mDBDAO.createEntry(item);
    }


    public void removeEntry(IgnoredItem item) {
        mDBDAO.deleteEntriesWithCondition(new DBCondition(IgnoredItem.FIELD_ID, item.id, DBConditionType.EQUALS));
    }

    public ArrayList<IgnoredItem> getAllEntries(int type) {
        DBCondition conditionType = new DBCondition(IgnoredItem.FIELD_TYPE, type, DBConditionType.EQUALS);
        return mDBDAO.getAllEntriesWithCondition(conditionType);
    }


    /**
     * Makes the stored state match checked. A matching row is deleted when checked is false, and a
     * new row is inserted when checked is true and none exists. In the other two cases nothing
     * happens, so repeating a call with the same arguments changes nothing. The lookup uses both
     * key and type, so the same key can be ignored separately under different types.
     */
    public void updateEntry(String key, int type, boolean checked) {
        DBCondition condition = new DBCondition(IgnoredItem.FIELD_KEY, key, DBConditionType.EQUALS);
        DBCondition conditionType = new DBCondition(IgnoredItem.FIELD_TYPE, type, DBConditionType.EQUALS);
        IgnoredItem item = mDBDAO.getEntryWithConditions(new DBCondition[]{condition, conditionType});
        if(item != null) {
            if(checked == false) {
                removeEntry(item);
            }
        }else {
            if(checked == true) {
                 item = new IgnoredItem();
                item.key = key;
                item.type = type;
                createEntry(item);
            }
        }
    }
    public HashMap<String,IgnoredItem> getAllEntriesMap(int type) {
        ArrayList<IgnoredItem> all = getAllEntries(type);
        HashMap<String,IgnoredItem> map = new HashMap<>();
        // If two rows of this type share a key, the row read later replaces the earlier one in the
        // map.
        for (IgnoredItem item: all) {
            map.put(item.key,item);
        }
        return map;
    }

   }
