/*
 * Wraps an ORMLite Dao for one entity class. The constructor gets the shared DBHelper, makes sure
 * the table exists and builds the Dao. Every later query or delete is built from DBCondition
 * objects through apply. Failures in reads and writes are logged through LogIt and turned into
 * false, an empty list or null, so callers never see an SQLException; only a failure in the
 * constructor is thrown.
 */
package de.priradex.abcore.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import de.priradex.abcore.logging.LogIt;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Access to the table of one ORMLite entity class; the table is created when missing. Condition
 * values go to SQLite as arguments.
 */
public class DBDAO<T> {

    /**
     * The key type is left open, so this class never looks rows up by id; every read goes through
     * conditions or queryForAll.
     */
    private final Dao<T, ?> mDao;

    public DBDAO(Context context, Class<T> clazz) {
        DBHelper helper = DBHelper.getInstance(context);
        try {
            TableUtils.createTableIfNotExists(helper.getConnectionSource(), clazz);
            mDao = DaoManager.createDao(helper.getConnectionSource(), clazz);
        } catch (SQLException e) {
            // Without a table or a Dao no method could work, so the failure ends construction
            // instead of being logged.
            throw new IllegalStateException("no table for " + clazz.getSimpleName(), e);
        }
    }

    public boolean createEntry(T entry) {
        try {
            // Dao.create returns the number of rows inserted; anything but 1 counts as a failure.
            return mDao.create(entry) == 1;
        } catch (SQLException e) {
            LogIt.e(this, "createEntry: " + e);
            return false;
        }
    }

    public void deleteEntriesWithCondition(DBCondition condition) {
        try {
            DeleteBuilder<T, ?> deleteBuilder = mDao.deleteBuilder();
            apply(deleteBuilder.where(), condition);
            deleteBuilder.delete();
        } catch (SQLException e) {
            // Because the error is only logged, the caller cannot tell a failed delete from one
            // that matched no row.
            LogIt.e(this, "deleteEntriesWithCondition: " + e);
        }
    }

    public ArrayList<T> getAllEntries() {
        try {
            // Copied into an ArrayList so callers get the concrete type this method declares.
            return new ArrayList<>(mDao.queryForAll());
        } catch (SQLException e) {
            LogIt.e(this, "getAllEntries: " + e);
            return new ArrayList<>();
        }
    }

    public ArrayList<T> getAllEntriesWithCondition(DBCondition condition) {
        try {
            QueryBuilder<T, ?> queryBuilder = mDao.queryBuilder();
            apply(queryBuilder.where(), condition);
            return new ArrayList<>(queryBuilder.query());
        } catch (SQLException e) {
            LogIt.e(this, "getAllEntriesWithCondition: " + e);
            return new ArrayList<>();
        }
    }

    /**
     * @return the first row meeting all conditions, or null when no row does.
     */
    public T getEntryWithConditions(DBCondition[] conditions) {
        try {
            QueryBuilder<T, ?> queryBuilder = mDao.queryBuilder();
            Where<T, ?> where = queryBuilder.where();
            for (DBCondition condition : conditions) {
                apply(where, condition);
            }
            // apply leaves one clause per condition on the Where, and and(n) joins the last n of
            // them with AND. For example, two conditions type = 2 and name = "x" give WHERE type =
            // ? AND name = ?. A single condition stands alone.
            if (conditions.length > 1) {
                where.and(conditions.length);
            }
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            LogIt.e(this, "getEntryWithConditions: " + e);
            return null;
        }
    }

    /**
     * SelectArg binds the value as a ? argument instead of writing it into the SQL text.
     */
    private static void apply(Where<?, ?> where, DBCondition condition) throws SQLException {
        switch (condition.type) {
            case EQUALS:
                where.eq(condition.field, new SelectArg(condition.value));
                break;
        }
    }
}
