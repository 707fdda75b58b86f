/*
 * Process-wide DBManager subclass whose initDAOs wires up the archive and ignored-item DAO
 * singletons, so callers reach both through one object.
 */
package de.syrolio.washandgo.database;

import android.content.Context;

import de.priradex.abcore.database.DBManager;
import de.priradex.abcore.logging.LogIt;

public class MyDBManager extends DBManager {


    public ArchiveDAO archiveDAO;
    public IgnoredItemDAO ignoredItemDAO;
    private static MyDBManager sInstance;

    /**
     * Created on the first call only; a Context passed in later calls is ignored.
     */
    public static MyDBManager getInstance(Context context) {
        if (sInstance == null) {
            // Will only be executed once.
            sInstance = new MyDBManager(context);
        }
        return sInstance;
    }

    private MyDBManager(Context context) {
        super(context);
    }

    @Override
    public void initDAOs() {
        // context here is the field inherited from DBManager. Because both DAOs are singletons,
        // running initDAOs again hands back the same instances.
        archiveDAO = ArchiveDAO.getInstance(context);
        ignoredItemDAO = IgnoredItemDAO.getInstance(context);
        LogIt.d(this, "db initialized");
        archiveDAO.getAllEntries();
    }


}
