package de.priradex.abcore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * The app's one database. It starts empty: each DBDAO creates the table of its entity class.
 */
class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "abcore.db";
    private static final int DATABASE_VERSION = 1;

    private static DBHelper sInstance;
    private final Context appContext;

    /**
     * One helper, so one connection, for the whole application.
     */
    static synchronized DBHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.appContext != appContext) {
            sInstance = new DBHelper(appContext);
        }
        return sInstance;
    }

    private DBHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
