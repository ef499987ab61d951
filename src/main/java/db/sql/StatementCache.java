/*
 * Keeps one table's statements from SqlUtils. Compiled SQLiteStatements are held for insert,
 * insert-or-replace, update and delete, and select strings use the alias T. Each getter builds its
 * value on the first call and returns it from then on. Compiled statements use volatile fields
 * with double-checked locking on this object, so concurrent first calls compile only once. The
 * select strings are built without a lock, so a race can build the same string more than once.
 */
package db.sql;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * 预编译 SQL 语句缓存
 */
public class StatementCache {
    public final SQLiteDatabase db;
    public final String tableName;
    public final String[] allColumns;
    /**
     * These columns form the WHERE clause for update, delete and select-by-key.
     */
    public final String[] keyColumns;

    public volatile SQLiteStatement insertStatement;
    public volatile SQLiteStatement insertOrReplaceStatement;
    public volatile SQLiteStatement deleteStatement;
    public volatile SQLiteStatement updateStatement;
    public volatile String selectKeysSql;
    public volatile String selectSql;
    public volatile String selectByKeySql;
    public volatile String selectByRowIdSql;

    public StatementCache(SQLiteDatabase db, String tableName, String[] allColumns,
            String[] keyColumns) {
        this.db = db;
        this.tableName = tableName;
        this.allColumns = allColumns;
        this.keyColumns = keyColumns;
    }

    public SQLiteStatement getInsertOrReplaceStatement() {
        if (insertOrReplaceStatement == null) {
            // The second null check inside the lock stops a thread that waited here from compiling
            // a second statement.
            synchronized (this) {
                if (insertOrReplaceStatement == null) {
                    String sql = SqlUtils.buildInsertSql("INSERT OR REPLACE INTO ", tableName, allColumns);
                    insertOrReplaceStatement = db.compileStatement(sql);
                }
            }
        }
        return insertOrReplaceStatement;
    }

    public SQLiteStatement getInsertStatement() {
        if (insertStatement == null) {
            synchronized (this) {
                if (insertStatement == null) {
                    String sql = SqlUtils.buildInsertSql("INSERT INTO ", tableName, allColumns);
                    insertStatement = db.compileStatement(sql);
                }
            }
        }
        return insertStatement;
    }

    public SQLiteStatement getUpdateStatement() {
        if (updateStatement == null) {
            synchronized (this) {
                if (updateStatement == null) {
                    // Callers bind allColumns.length values for SET and then keyColumns.length
                    // values for WHERE, in those orders.
                    String sql = SqlUtils.buildUpdateSql(tableName, allColumns, keyColumns);
                    updateStatement = db.compileStatement(sql);
                }
            }
        }
        return updateStatement;
    }

    public SQLiteStatement getDeleteStatement() {
        if (deleteStatement == null) {
            synchronized (this) {
                if (deleteStatement == null) {
                    String sql = SqlUtils.buildDeleteSql(tableName, keyColumns);
                    deleteStatement = db.compileStatement(sql);
                }
            }
        }
        return deleteStatement;
    }

    public String getSelectKeysSql() {
        if (selectKeysSql == null) {
            // T is the alias that getSelectByKeySql also uses for its WHERE terms.
            selectKeysSql = SqlUtils.buildSelectSql(tableName, "T", keyColumns, false);
        }
        return selectKeysSql;
    }

    public String getSelectSql() {
        if (selectSql == null) {
            selectSql = SqlUtils.buildSelectSql(tableName, "T", allColumns, false);
        }
        return selectSql;
    }

    public String getSelectByKeySql() {
        if (selectByKeySql == null) {
            StringBuilder sql = new StringBuilder(getSelectSql());
            // getSelectSql ends with a space after the alias, so this gives … FROM "t" T WHERE
            // T."ID"=?.
            sql.append("WHERE ");
            SqlUtils.appendEqualsPlaceholders(sql, "T", keyColumns);
            selectByKeySql = sql.toString();
        }
        return selectByKeySql;
    }

    public String getSelectByRowIdSql() {
        if (selectByRowIdSql == null) {
            // ROWID is SQLite's built-in row key, so this query does not depend on keyColumns.
            selectByRowIdSql = getSelectSql() + "WHERE ROWID=?";
        }
        return selectByRowIdSql;
    }
}
