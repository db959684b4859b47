/*
 * Creates the LCL table, one row per cached location, with IF NOT EXISTS, so a repeat call leaves
 * an existing table and its rows alone.
 */
package com.amap.location.offline;

import com.amap.location.support.db.IDbHelper;

public class LocationTableCreator {

    /**
     * id is the primary key, which insert-or-ignore relies on; frequency starts at 0, since inserts
     * leave it out.
     */
    public static void createTables(IDbHelper dbHelper) {
        dbHelper.execSQL("CREATE TABLE IF NOT EXISTS LCL (id INTEGER PRIMARY KEY, main INTEGER, lat INTEGER"
                + ", lng INTEGER, acc INTEGER, conf INTEGER, nb TEXT, timestamp INTEGER, frequency INTEGER DEFAULT 0)");
    }
}
