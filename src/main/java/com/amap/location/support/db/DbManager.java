/*
 * Hands out a new SqliteDbHelper, with its own connection, on every call, even for the same file
 * name.
 */
package com.amap.location.support.db;

public class DbManager {

    /**
     * Opens the SQLite file of that name; initDb brings it to the given schema version.
     */
    public IDbHelper getDbHelper(String name, int version) {
        return new SqliteDbHelper(name, version);
    }
}
