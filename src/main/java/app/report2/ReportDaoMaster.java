/*
 * Sets up the greenDAO schema for the report database. The master registers ReportDataDao against
 * an open database, and sessions are built from its shared DAO configuration map. The helpers
 * create the REPORT_DATA table on first open. On a version change, ReportOpenHelper drops and
 * recreates the table, discarding stored rows.
 */
package app.report2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import de.greenrobot.dao.AbstractDaoMaster;

public class ReportDaoMaster extends AbstractDaoMaster {

    public ReportDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registering here fills daoConfigMap, which every new session clones its DAO
        // configuration from.
        registerDaoClass(ReportDataDao.class);
    }

    @Override
    public ReportDaoSession newSession() {
        // The no-argument form uses a Session identity scope, caching loaded entities for the
        // session's lifetime.
        return new ReportDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public ReportDaoSession newSession(IdentityScopeType type) {
        return new ReportDaoSession(db, type, daoConfigMap);
    }

    /**
     * The helpers pass this to SQLiteOpenHelper; raising it makes existing databases run
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ReportDataDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ReportDataDao.dropTable(db, ifExists);
    }

    public static abstract class ReportBaseOpenHelper extends SQLiteOpenHelper {

        public ReportBaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because SQLiteOpenHelper calls onCreate only for a newly
            // created database.
            createAllTables(db, false);
        }
    }

    /**
     * Drops all tables on upgrade and creates them again.
     */
    public static class ReportOpenHelper extends ReportBaseOpenHelper {
        public ReportOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
