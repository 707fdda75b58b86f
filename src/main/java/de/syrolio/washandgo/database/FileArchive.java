/*
 * Maps one row of the FileArchive table through ORMLite annotations. The FIELD_ constants repeat
 * the column names so that queries such as the one in ArchiveDAO.removeEntry can name columns
 * without string literals.
 */
package de.syrolio.washandgo.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Database entry for a file archive.
 */
@DatabaseTable(tableName = "FileArchive")
public class FileArchive implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_PATH = "path";
    public static final String FIELD_FILES = "files";

    public FileArchive() {
    }


    /**
     * Assigned by the database when the row is inserted. Until then it keeps the int default of 0.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public long date = 0;

    @DatabaseField
    public String path = "";

    @DatabaseField
    public int files = 0;
}
