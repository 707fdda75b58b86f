/*
 * Wraps a generic DBDAO for FileArchive rows behind a lazily created singleton, offering insert,
 * delete by id and read-all.
 */
package de.syrolio.washandgo.database;

import android.content.Context;

import de.priradex.abcore.database.DBCondition;
import de.priradex.abcore.database.DBConditionType;
import de.priradex.abcore.database.DBDAO;

import java.util.ArrayList;

public class ArchiveDAO {

    private static ArchiveDAO mInstance;
    DBDAO<FileArchive> mDBDAO;
    Context context;

    /**
     * The first caller's Context is kept for as long as the instance lives. Contexts passed in
     * later calls are ignored.
     */
    public static ArchiveDAO getInstance(Context context) {
        if (mInstance == null) {
            // Will only be executed once.
            mInstance = new ArchiveDAO(context);
        }
        return mInstance;
    }

    private ArchiveDAO(Context context) {
        mDBDAO = new DBDAO<>(context,FileArchive.class);
        this.context = context;
    }


    public boolean createEntry(FileArchive archive) {
       return mDBDAO.createEntry(archive);
    }


    public void removeEntry(FileArchive archive) {
        // Deletes by id only, so the archive passed in needs nothing but the id it received when
        // it was stored.
        mDBDAO.deleteEntriesWithCondition(new DBCondition(FileArchive.FIELD_ID, archive.id, DBConditionType.EQUALS));
    }

    public ArrayList<FileArchive> getAllEntries() {
        return mDBDAO.getAllEntries();
    }

}
