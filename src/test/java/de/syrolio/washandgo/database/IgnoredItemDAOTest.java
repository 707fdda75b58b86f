/*
 * Checks IgnoredItemDAO as reached through the MyDBManager singleton. Adding the same path and
 * type twice keeps a single row, the same path under another type is a separate row, and removing
 * an entry affects only its own type. It also checks that a second TestEnv.reset leaves no
 * TYPE_APP_SIZE row.
 */
package de.syrolio.washandgo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.syrolio.washandgo.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class IgnoredItemDAOTest {

    private IgnoredItemDAO dao;

    @Before
    public void setUp() {
        TestEnv.reset();
        // The DAO is fetched after the reset so that it belongs to the fresh database.
        dao = MyDBManager.getInstance(RuntimeEnvironment.getApplication()).ignoredItemDAO;
    }

    @Test
    public void updateEntryAddsOnceRemovesAndKeepsTypesApart() {
        dao.updateEntry("/a", IgnoredItem.TYPE_FILE, true);
        // A second add of the same path and type must not add another row, so the count stays 1.
        dao.updateEntry("/a", IgnoredItem.TYPE_FILE, true);
        // The same path under TYPE_CACHE is stored apart from the file entry.
        dao.updateEntry("/a", IgnoredItem.TYPE_CACHE, true);
        assertEquals(1, dao.getAllEntries(IgnoredItem.TYPE_FILE).size());
        assertEquals(1, dao.getAllEntries(IgnoredItem.TYPE_CACHE).size());

        dao.updateEntry("/a", IgnoredItem.TYPE_FILE, false);
        // Removing a path that was never added is expected to pass without error.
        dao.updateEntry("/never-added", IgnoredItem.TYPE_FILE, false);
        assertTrue(dao.getAllEntries(IgnoredItem.TYPE_FILE).isEmpty());
        // Removing the file entry left the cache entry for the same path in place.
        assertTrue(dao.getAllEntriesMap(IgnoredItem.TYPE_CACHE).containsKey("/a"));
    }

    @Test
    public void startingTheAppAgainAddsNoRow() {
        // setUp has already reset once; this second reset stands for starting the app again.
        TestEnv.reset();
        dao = MyDBManager.getInstance(RuntimeEnvironment.getApplication()).ignoredItemDAO;
        assertTrue(dao.getAllEntries(IgnoredItem.TYPE_APP_SIZE).isEmpty());
    }
}
