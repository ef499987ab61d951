/*
 * Static helpers that build SQLite statement text, with table and column names in double quotes
 * and ? placeholders for values, plus hex output for blob literals. The build methods put whole
 * statements together from the append helpers. Each append helper writes into the builder it is
 * given and returns that same builder, so calls can be chained.
 */
package db.sql;

import de.greenrobot.dao.DaoException;

import de.greenrobot.dao.Property;

public class SqlUtils {
    /**
     * Indexing with a value from 0 to 15 gives that value's uppercase hex digit.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Writes alias."column", for example T."NAME".
     */
    public static StringBuilder appendQualifiedColumn(StringBuilder builder, String alias, String column) {
        builder.append(alias).append(".\"").append(column).append('"');
        return builder;
    }

    public static String buildCountSql(String table, String whereClause) {
        StringBuilder sql = new StringBuilder();
        // The trailing space lets whereClause start right away. For table t and "WHERE A=?" this
        // gives SELECT COUNT(*) FROM "t" WHERE A=? followed by a space. A null whereClause counts
        // every row.
        sql.append("SELECT COUNT(*) FROM ").append('"').append(table).append('"').append(' ');
        if (whereClause != null) {
            sql.append(whereClause).append(' ');
        }
        return sql.toString();
    }

    /**
     * The prefix is written as given, with nothing between it and the quoted table, so it must end
     * in a space. For example, "INSERT INTO ", t and {A,B} give INSERT INTO "t" ("A","B") VALUES
     * (?,?).
     */
    public static String buildInsertSql(String prefix, String table, String[] columns) {
        StringBuilder sql = new StringBuilder(prefix);
        sql.append('"').append(table).append('"');
        sql.append(" (");
        appendQuotedList(sql, columns);
        sql.append(") VALUES (");
        appendPlaceholders(sql, columns.length);
        sql.append(')');
        return sql.toString();
    }

    public static String buildSelectSql(String table, String alias, String[] columns, boolean distinct) {
        if (alias == null || alias.length() < 0) {
            // A null alias stops here with DaoException.
            throw new DaoException("Table alias required");
        }
        StringBuilder sql = new StringBuilder(distinct ? "SELECT DISTINCT " : "SELECT ");
        appendQualifiedColumns(sql, alias, columns).append(" FROM ");
        // The result ends with a space after the alias, for example SELECT T."A",T."B" FROM "t" T
        // followed by a space, so callers can append WHERE straight after it.
        return sql.append('"').append(table).append('"').append(' ').append(alias).append(' ').toString();
    }

    public static String buildDeleteSql(String table, String[] keyColumns) {
        String quotedTable = "\"" + table + "\"";
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(quotedTable);
        // With a null or empty keyColumns no WHERE clause is written, and the statement deletes
        // every row of the table.
        if (keyColumns != null && keyColumns.length > 0) {
            sql.append(" WHERE ");
            // Key columns are qualified by the quoted table name, which gives terms such as
            // "t"."ID"=?.
            appendEqualsPlaceholders(sql, quotedTable, keyColumns);
        }
        return sql.toString();
    }

    public static String toBlobLiteral(byte[] value) {
        // For the bytes 0x0A and 0xFF this returns X'0AFF', the SQLite form of a blob literal.
        return "X'" + bytesToHex(value) + "'";
    }

    public static String buildUpdateSql(String table, String[] columns, String[] keyColumns) {
        String quotedTable = "\"" + table + "\"";
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(quotedTable).append(" SET ");
        appendSetPlaceholders(sql, columns);
        sql.append(" WHERE ");
        // This WHERE clause is always written, so keyColumns must not be null here. Values are
        // bound in SET order first and then in key order.
        appendEqualsPlaceholders(sql, quotedTable, keyColumns);
        return sql.toString();
    }

    /**
     * A count of 3 appends ?,?,?; a count of zero or less appends nothing.
     */
    public static StringBuilder appendPlaceholders(StringBuilder builder, int count) {
        for (int index = 0; index < count; index++) {
            if (index < count - 1) {
                builder.append("?,");
            } else {
                builder.append('?');
            }
        }
        return builder;
    }

    public static StringBuilder appendQuoted(StringBuilder builder, String name) {
        builder.append('"').append(name).append('"');
        return builder;
    }

    public static StringBuilder appendProperty(StringBuilder builder, String alias, Property property) {
        if (alias != null) {
            builder.append(alias).append('.');
        }
        // The column comes from property.columnName. With a null alias the name is written
        // unqualified.
        builder.append('"').append(property.columnName).append('"');
        return builder;
    }

    public static StringBuilder appendQualifiedColumns(StringBuilder builder, String alias, String[] columns) {
        int length = columns.length;
        for (int index = 0; index < length; index++) {
            appendQualifiedColumn(builder, alias, columns[index]);
            if (index < length - 1) {
                builder.append(',');
            }
        }
        return builder;
    }

    public static StringBuilder appendQuotedList(StringBuilder builder, String[] columns) {
        int length = columns.length;
        for (int index = 0; index < length; index++) {
            builder.append('"').append(columns[index]).append('"');
            if (index < length - 1) {
                builder.append(',');
            }
        }
        return builder;
    }

    public static StringBuilder appendEqualsPlaceholders(StringBuilder builder, String alias, String[] columns) {
        int length = columns.length;
        for (int index = 0; index < length; index++) {
            // For alias T and columns {A,B} this writes T."A"=? AND T."B"=?.
            appendQualifiedColumn(builder, alias, columns[index]).append("=?");
            if (index < length - 1) {
                builder.append(" AND ");
            }
        }
        return builder;
    }

    public static String bytesToHex(byte[] value) {
        char[] chars = new char[value.length * 2];
        for (int index = 0; index < value.length; index++) {
            // Masking to 0–255 keeps the shift free of sign bits. For 0xAB the high nibble is 10,
            // giving 'A', and the low nibble is 11, giving 'B'.
            int unsignedByte = value[index] & 255;
            chars[index * 2] = HEX_DIGITS[unsignedByte >>> 4];
            chars[index * 2 + 1] = HEX_DIGITS[unsignedByte & 15];
        }
        return new String(chars);
    }

    public static StringBuilder appendSetPlaceholders(StringBuilder builder, String[] columns) {
        int length = columns.length;
        for (int index = 0; index < length; index++) {
            // Column names are unqualified and separated by commas, for example "A"=?,"B"=?.
            appendQuoted(builder, columns[index]).append("=?");
            if (index < length - 1) {
                builder.append(',');
            }
        }
        return builder;
    }
}
