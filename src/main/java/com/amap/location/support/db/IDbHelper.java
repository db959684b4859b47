/*
 * The order of calls is initDb once after opening, then writes grouped by beginTransaction,
 * setTransactionSuccessful and endTransaction. Insert, query and delete build their SQL from the
 * table name and clauses passed in.
 */
package com.amap.location.support.db;

public interface IDbHelper {

    void initDb(OnInitDbListener listener);

    void beginTransaction();

    void setTransactionSuccessful();

    /**
     * Commits when setTransactionSuccessful was called, else rolls back.
     */
    void endTransaction();

    void execSQL(String sql);

    /**
     * conflictAlgorithm: 4 = ignore, 5 = replace
     */
    void insertWithOnConflict(String table, String nullColumnHack, AmapContentValues values, int conflictAlgorithm);

    /**
     * orderBy may end in a LIMIT clause of its own.
     */
    IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy,
                      String limit);

    /**
     * A null whereClause deletes every row of the table.
     */
    void delete(String table, String whereClause, String[] whereArgs);
}
