/*
 * Maps ReportData to the REPORT_DATA table for greenDAO: it creates and drops the table, binds an
 * entity's fields to statements and reads rows back from cursors. Column positions agree
 * throughout: _id, METHOD and PARAM are 0, 1 and 2 in Properties and cursor offsets, and 1, 2 and
 * 3 as bind indexes.
 */
package app.report2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;

public class ReportDataDao extends AbstractDao<ReportData, Long> {

    public ReportDataDao(DaoConfig config) {
        super(config);
    }

    public ReportDataDao(DaoConfig config, ReportDaoSession daoSession) {
        super(config, daoSession);
    }

    public static final String TABLENAME = "REPORT_DATA";

    public static class Properties {

        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Method = new Property(1, String.class, "method", false, "METHOD");
        public final static Property Param = new Property(2, String.class, "param", false, "PARAM");

    }


    /**
     * 创建数据库表
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Example: with ifNotExists true, the statement begins CREATE TABLE IF NOT EXISTS
        // 'REPORT_DATA'.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'METHOD' TEXT NOT NULL ," + // 1: method
                "'PARAM' TEXT);"); // 2: param
    }

    /**
     * 删除表
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ReportData entity) {
        // Bindings are cleared first because the statement object is reused. A null id or param is
        // left unbound and so is stored as NULL, which lets SQLite assign the _id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // method is bound without a null check, matching the NOT NULL column, so an entity must
        // carry a method.
        stmt.bindString(2, entity.getMethod());

        String param = entity.getParam();
        if (param != null) {
            stmt.bindString(3, param);
        }

    }

    @Override
    public Long getKey(ReportData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public Long updateKeyAfterInsert(ReportData entity, long rowId) {
        // Copies the row id SQLite assigned back onto the entity, so later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReportData readEntity(Cursor cursor, int offset) {
        // offset shifts every column index, so the three columns are read at offset, offset plus 1
        // and offset plus 2.
        ReportData entity = new ReportData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // method
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // param
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReportData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMethod(cursor.getString(offset + 1));
        entity.setParam(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
