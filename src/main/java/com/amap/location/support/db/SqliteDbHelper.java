/*
 * Runs each IDbHelper call as SQL on one JDBC connection per instance. Writes go through update
 * and reads through rawQuery, and both bind their arguments with prepare. rawQuery copies every
 * row into a RowsCursor before returning. A transaction switches the connection out of auto-commit
 * and back, and the transactionSuccessful flag decides between commit and rollback. Every
 * SQLException leaves through failure as an unchecked exception, and a missing table leaves as
 * TableNotExistException.
 */
package com.amap.location.support.db;

import org.sqlite.SQLiteConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * IDbHelper on one sqlite-jdbc connection. The schema version is kept in the file's user_version.
 */
public class SqliteDbHelper implements IDbHelper {

    /**
     * Indexed by conflict algorithm: 4 = ignore, 5 = replace.
     */
    private static final String[] CONFLICT_VALUES = new String[]{"", " OR ROLLBACK", " OR ABORT", " OR FAIL"
            , " OR IGNORE", " OR REPLACE"};

    private final Connection connection;
    /**
     * The schema version that initDb compares with the stored one and then stores.
     */
    private final int version;
    /**
     * setTransactionSuccessful sets it and endTransaction reads it. beginTransaction clears it so
     * that one transaction's success never carries over to the next.
     */
    private boolean transactionSuccessful;

    public SqliteDbHelper(String name, int version) {
        this.version = version;
        try {
            // SQLite opens a missing file as an empty database, which is why a new file reads
            // user_version 0.
            connection = DriverManager.getConnection("jdbc:sqlite:" + name);
        } catch (SQLException e) {
            // Connection errors leave through failure like all others, so callers only ever see
            // unchecked exceptions.
            throw failure(e);
        }
    }

    /**
     * A new file has user_version 0 and gets onCreate; another stored version gets onUpgrade or
     * onDowngrade. The asked version is stored afterwards.
     */
    @Override
    public void initDb(OnInitDbListener listener) {
        IAmapCursor cursor = rawQuery("PRAGMA user_version", null);
        cursor.moveToFirst();
        int oldVersion = cursor.getInt(0);
        // Tested first, so a new file gets only onCreate, whatever version is asked.
        if (oldVersion == 0) {
            listener.onCreate();
        } else if (oldVersion < version) {
            listener.onUpgrade(oldVersion, version);
        } else if (oldVersion > version) {
            listener.onDowngrade(oldVersion, version);
        }
        // Runs only after the listener returns. If a callback throws, the old version stays, and
        // the next initDb repeats the same step.
        SQLiteConfig config = new SQLiteConfig();
        config.setUserVersion(version);
        try {
            config.apply(connection);
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    @Override
    public void beginTransaction() {
        try {
            // Turning auto-commit off opens the JDBC transaction. A second beginTransaction before
            // endTransaction does not nest; it only clears the flag again, and one endTransaction
            // ends everything.
            connection.setAutoCommit(false);
            transactionSuccessful = false;
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    @Override
    public void setTransactionSuccessful() {
        transactionSuccessful = true;
    }

    @Override
    public void endTransaction() {
        try {
            // Example: begin, insert, then end without setTransactionSuccessful rolls the insert
            // back.
            if (transactionSuccessful) {
                connection.commit();
            } else {
                connection.rollback();
            }
            // Back to auto-commit, so statements outside a transaction commit one by one.
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    @Override
    public void execSQL(String sql) {
        // No arguments are bound, so the SQL text must be complete. execute also accepts
        // statements that return rows.
        update(sql, null);
    }

    @Override
    public void insertWithOnConflict(String table, String nullColumnHack, AmapContentValues values, int conflictAlgorithm) {
        // Columns and placeholders come from the same LinkedHashMap, so keys and values line up in
        // put order. Example: values {id=1, conf=50} with algorithm 4 give INSERT OR IGNORE INTO
        // LCL (id,conf) VALUES (?,?). conflictAlgorithm must be 0 to 5, since any other index
        // throws. Empty values give an empty column list, which SQLite rejects and which surfaces
        // as IllegalStateException.
        update("INSERT" + CONFLICT_VALUES[conflictAlgorithm] + " INTO " + table + " (" + String.join(",", values.keySet())
                + ") VALUES (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")", values.values().toArray());
    }

    @Override
    public IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy,
                             String limit) {
        // A null selection, orderBy or limit drops its clause, and columns must not be null.
        // Example: LCL, {id}, no selection and orderBy id give SELECT id FROM LCL ORDER BY id.
        String sql = "SELECT " + String.join(",", columns) + " FROM " + table
                + (selection == null ? "" : " WHERE " + selection)
                + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit == null ? "" : " LIMIT " + limit);
        return rawQuery(sql, selectionArgs);
    }

    @Override
    public void delete(String table, String whereClause, String[] whereArgs) {
        // whereArgs bind to the ? marks of whereClause in order.
        update("DELETE FROM " + table + (whereClause == null ? "" : " WHERE " + whereClause), whereArgs);
    }

    private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters count from 1, and null args binds nothing.
        for (int i = 0; args != null && i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    private void update(String sql, Object[] args) {
        // try-with-resources closes the statement on success and failure alike.
        try (PreparedStatement statement = prepare(sql, args)) {
            statement.execute();
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    /**
     * Reads all rows at once, so no statement stays open behind the cursor.
     */
    private IAmapCursor rawQuery(String sql, Object[] args) {
        // The statement and result set both close when the method returns, after the rows are
        // copied out.
        try (PreparedStatement statement = prepare(sql, args); ResultSet resultSet = statement.executeQuery()) {
            List<Object[]> rows = new ArrayList<>();
            int columnCount = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                rows.add(row);
            }
            // No rows give an empty cursor whose moveToFirst returns false.
            return new RowsCursor(rows);
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    private static RuntimeException failure(SQLException e) {
        // String.valueOf turns a null message into "null", so such an error falls through to
        // IllegalStateException instead of throwing NullPointerException here.
        if (String.valueOf(e.getMessage()).contains("no such table")) {
            return new TableNotExistException(e.getMessage());
        }
        // Every other SQL error is wrapped with its cause.
        return new IllegalStateException(e);
    }

    /**
     * Reads the copied rows. position starts at 0, so the getters read the first row even before
     * moveToFirst.
     */
    private static class RowsCursor implements IAmapCursor {

        private final List<Object[]> rows;
        private int position;

        RowsCursor(List<Object[]> rows) {
            this.rows = rows;
        }

        @Override
        public boolean moveToFirst() {
            position = 0;
            return !rows.isEmpty();
        }

        @Override
        public boolean isAfterLast() {
            // After moveToNext steps past the last row, position equals size and this returns
            // true. With no rows it is true at once.
            return position >= rows.size();
        }

        @Override
        public boolean moveToNext() {
            position++;
            return !isAfterLast();
        }

        @Override
        public int getInt(int columnIndex) {
            // The cast to Number accepts whichever integer type the driver returned. A NULL column
            // throws NullPointerException, and intValue keeps only the low 32 bits of larger
            // values.
            return ((Number) rows.get(position)[columnIndex]).intValue();
        }

        @Override
        public long getLong(int columnIndex) {
            return ((Number) rows.get(position)[columnIndex]).longValue();
        }

        @Override
        public String getString(int columnIndex) {
            Object value = rows.get(position)[columnIndex];
            // Unlike getInt and getLong, a NULL column gives null here. Numbers come back as their
            // decimal text, for example 50 as "50".
            return value == null ? null : value.toString();
        }

        @Override
        public void close() {
        }
    }
}
