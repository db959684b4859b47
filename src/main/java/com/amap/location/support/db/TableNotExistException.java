/*
 * Unchecked, so callers of the helpers can catch a dropped table apart from other SQL failures.
 */
package com.amap.location.support.db;

/**
 * Thrown where SQLite reports a missing table.
 */
public class TableNotExistException extends RuntimeException {

    public TableNotExistException(String message) {
        super(message);
    }
}
