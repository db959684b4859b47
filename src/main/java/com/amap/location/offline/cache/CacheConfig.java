/*
 * Holds the cache limits as mutable statics, so one change applies process-wide to every later
 * call.
 */
package com.amap.location.offline.cache;

public class CacheConfig {

    /**
     * Rows that trimOldRecords keeps.
     */
    public static int maxRecordCount = 500;

    /**
     * Age in seconds past which deleteExpired removes a row.
     */
    public static long expireSeconds = 3600;
}
