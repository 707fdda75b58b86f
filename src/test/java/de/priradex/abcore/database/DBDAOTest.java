/*
 * Runs DBDAO on IgnoredItem rows in Robolectric's app database. It checks that several conditions
 * must all match, that a query with no match gives null, and that a conditional delete leaves the
 * other rows in place.
 */
package de.priradex.abcore.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import de.syrolio.washandgo.database.IgnoredItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBDAOTest {

    private static IgnoredItem item(String key, int type) {
        IgnoredItem item = new IgnoredItem();
        item.key = key;
        item.type = type;
        return item;
    }

    private static DBCondition eq(String field, Object value) {
        return new DBCondition(field, value, DBConditionType.EQUALS);
    }

    @Test
    public void conditionsAreAndedAndValuesPassedAsArguments() {
        DBDAO<IgnoredItem> dao = new DBDAO<>(RuntimeEnvironment.getApplication(), IgnoredItem.class);
        // Two rows share a key that contains a single quote and differ only by type. A match on
        // this key therefore needs the quote to reach the query intact.
        dao.createEntry(item("it's", 1));
        dao.createEntry(item("it's", 2));
        dao.createEntry(item("b", 1));

        IgnoredItem found = dao.getEntryWithConditions(new DBCondition[]{eq(IgnoredItem.FIELD_KEY, "it's"), eq(IgnoredItem.FIELD_TYPE, 2)});
        assertEquals(2, found.type);
        assertEquals("it's", found.key);
        // "b" exists only with type 1, so the two conditions together match no row.
        assertNull(dao.getEntryWithConditions(new DBCondition[]{eq(IgnoredItem.FIELD_KEY, "b"), eq(IgnoredItem.FIELD_TYPE, 2)}));
        // Type 1 matches the rows "it's"/1 and "b"/1.
        assertEquals(2, dao.getAllEntriesWithCondition(eq(IgnoredItem.FIELD_TYPE, 1)).size());

        // Removes both "it's" rows, which leaves only "b".
        dao.deleteEntriesWithCondition(eq(IgnoredItem.FIELD_KEY, "it's"));
        assertEquals(1, dao.getAllEntries().size());
        assertEquals("b", dao.getAllEntries().get(0).key);
    }
}
