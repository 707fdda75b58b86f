package de.priradex.abcore.database;

import android.content.Context;

/**
 * Base of the app's database manager: it keeps the context and has the subclass set up its DAOs
 * once, when it is built.
 */
public abstract class DBManager {

    protected Context context;

    public DBManager(Context context) {
        this.context = context.getApplicationContext();
        initDAOs();
    }

    public abstract void initDAOs();
}
