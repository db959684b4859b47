/*
 * Walks query rows one at a time, and the getters read the current row by zero-based column index.
 */
package com.amap.location.support.db;

public interface IAmapCursor {

    boolean moveToFirst();

    boolean isAfterLast();

    boolean moveToNext();

    int getInt(int columnIndex);

    long getLong(int columnIndex);

    String getString(int columnIndex);

    void close();
}
