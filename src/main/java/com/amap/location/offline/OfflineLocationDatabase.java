/*
 * Keeps a local cache of location records in table LCL, keyed by a numeric id, behind one lazily
 * created shared instance. Callers pass ids as a comma-separated list that is placed directly into
 * SQL IN clauses. markStored sets the stored flag on entries already present in the table, and
 * saveLocations reads that flag to choose between an in-place update and an insert, so markStored
 * must run first on the same map. queryLocations reads and filters rows, then bumps their
 * frequency and timestamp. trimOldRecords caps the row count and deleteExpired drops rows past an
 * age limit, and a missing table triggers table re-creation.
 */
package com.amap.location.offline;

import com.amap.location.offline.cache.CacheConfig;
import com.amap.location.offline.cache.model.CachedLocation;
import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OfflineLocationDatabase {

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile OfflineLocationDatabase instance = null;

    private IDbHelper dbHelper = null;

    private static final String TAG = "MiniOfflineDatabase";
    private ReadWriteLock lock;
    /**
     * Counts table re-creation attempts after TableNotExistException; it is never reset, so
     * re-creation happens at most three times over the instance's life.
     */
    private int retryCount;

    /**
     * The order matters: queryLocations and markStored read columns by index 0 to 7, and frequency
     * at index 8 is selected but never read.
     */
    private static final String[] columns = new String[]{"id", "main", "lat", "lng", "acc"
            , "conf", "nb", "timestamp", "frequency"};

    public static OfflineLocationDatabase getInstance() {
        if (instance == null) {
            synchronized (OfflineLocationDatabase.class) {
                if (instance == null) {
                    instance = new OfflineLocationDatabase();
                }
            }
        }
        return instance;
    }

    private OfflineLocationDatabase() {
        dbHelper = AmapContext.getDbManager().getDbHelper("lowLocation.db", 2);
        // Both onCreate and onUpgrade call initTables, so table creation must tolerate existing
        // tables; a downgrade leaves the schema untouched.
        dbHelper.initDb(new OnInitDbListener() {
            @Override
            public void onCreate() {
                initTables();
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                initTables();
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {

            }
        });
        lock = new ReentrantReadWriteLock();
    }

    /**
     * Clears the reused values object first so that no column from the previous record carries
     * over. frequency is left out, so an inserted row takes whatever the table defines for it.
     */
    private AmapContentValues fillValues(AmapContentValues values, CachedLocation location) {
        values.clear();
        values.put("id", location.id);
        // The boolean is stored as 1 or 0 and read back in queryLocations as getInt(1) == 1.
        values.put("main", location.main ? 1 : 0);
        values.put("lat", location.lat);
        values.put("lng", location.lng);
        values.put("acc", location.accuracy);
        values.put("conf", location.confidence);
        values.put("nb", location.neighbors);
        values.put("timestamp", location.timestamp);
        return values;
    }

    /**
     * Returns without touching the database for a null or empty list. Otherwise every listed row
     * gets frequency + 1 and a fresh timestamp in seconds, the same unit deleteExpired compares
     * against. Failures are only logged.
     */
    private void updateFrequency(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        lock.readLock().lock();
        try {
            String timeStamp = String.valueOf(AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000);
            dbHelper.execSQL("update LCL set frequency = frequency + 1 , timestamp = " + timeStamp
                    + " where id in (" + ids + ")");
        } catch (Throwable e) {
            ALLog.w(TAG, ALLog.getStackTraceString(e));
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 插入数据
     */
    private void insertRecord(String tableName, AmapContentValues values, boolean ignoreConflict) {
        // On a missing table the tables are re-created, but this record is not inserted again.
        try {
            // conflict algorithm: 4 = ignore, 5 = replace
            if (ignoreConflict) {
                dbHelper.insertWithOnConflict(tableName, null, values, 4);
            } else {
                dbHelper.insertWithOnConflict(tableName, null, values, 5);
            }
        } catch (TableNotExistException e) {
            onTableMissing();
        }
    }

    /**
     * Any exception is logged and swallowed, so a failed creation shows up later as another
     * TableNotExistException.
     */
    private void initTables() {
        try {
            if (dbHelper != null) {
                LocationTableCreator.createTables(dbHelper);
            }
        } catch (Exception e) {
            ALLog.w(TAG, ALLog.getStackTraceString(e));
        }
    }

    private void onTableMissing() {
        if (retryCount < 3) {
            retryCount++;
            initTables();
        }
    }

    /**
     * Returns only rows whose effective confidence reaches minConfidence. Main rows count as 100.
     * A non-main row is raised to 100 when nb contains the text of any current cell id. For
     * example, with conf 60, nb "123,456" and a current cell 456, the row is kept even with
     * minConfidence 80. The match is a plain substring test on nb.
     */
    public List<CachedLocation> queryLocations(String ids, List<Long> currentLacCells, int minConfidence) {
        List<CachedLocation> cachedLocations = new ArrayList<>();
        IAmapCursor cursor = null;
        try {
            dbHelper.beginTransaction();
            cursor = dbHelper.query("LCL", columns
                    , "id IN (" + ids + ")", null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    boolean main = cursor.getInt(1) == 1;
                    int lat = cursor.getInt(2);
                    int lng = cursor.getInt(3);
                    int acc = cursor.getInt(4);
                    // For main rows the stored conf column is ignored.
                    int conf = main ? 100 : cursor.getInt(5);
                    String nb = cursor.getString(6);
                    long timestamp = cursor.getLong(7);

                    if (conf < 100 && currentLacCells != null && currentLacCells.size() > 0 && !TextUtils.isEmpty(nb)) {
                        for (Long currentLacCell : currentLacCells) {
                            if (nb.contains(String.valueOf(currentLacCell))) {
                                conf = 100;
                                break;
                            }
                        }
                    }
                    if (conf >= minConfidence) {
                        // The second argument is true because every row returned here already
                        // exists in the table.
                        cachedLocations.add(new CachedLocation(main, true, id, lat
                                , lng, acc, conf, nb, timestamp));
                    }

                    cursor.moveToNext();
                }
            }
            dbHelper.setTransactionSuccessful();
        } catch (TableNotExistException e) {
            onTableMissing();
        } catch (Throwable e) {
            ALLog.w(TAG, ALLog.getStackTraceString(e));
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                // endTransaction runs even after a failure, and without setTransactionSuccessful
                // the transaction ends without committing.
                dbHelper.endTransaction();
            } catch (Throwable e) {
                ALLog.d(e);
            }
        }
        // Runs after the transaction has ended and on every requested id, including rows filtered
        // out, ids with no row, and calls where the query failed.
        updateFrequency(ids);
        return cachedLocations;
    }

    /**
     * Sets stored to true on each map entry whose id has a row in LCL. Entries with no row are
     * left as they are.
     */
    public void markStored(String ids, Map<Long, CachedLocation> locationMap) {
        IAmapCursor cursor = null;
        try {
            dbHelper.beginTransaction();
            cursor = dbHelper.query("LCL", columns, "id IN (" + ids + ")", null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    // The long id is boxed to match the map's Long keys.
                    CachedLocation cachedLocation = locationMap.get(id);
                    if (cachedLocation != null) {
                        cachedLocation.stored = true;
                    }
                    cursor.moveToNext();
                }
            }
            dbHelper.setTransactionSuccessful();
        } catch (TableNotExistException e) {
            onTableMissing();
        } catch (Throwable e) {
            ALLog.w(TAG, ALLog.getStackTraceString(e));
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.endTransaction();
            } catch (Throwable e) {
                ALLog.d(e);
            }
        }
    }

    /**
     * Writes all entries in one transaction, so one failure rolls back the whole batch. Null
     * entries are skipped and an empty or null map does nothing.
     */
    public void saveLocations(Map<Long, CachedLocation> locationMap) {
        if (locationMap == null || locationMap.size() <= 0) {
            return;
        }
        long startTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        Iterator<Map.Entry<Long, CachedLocation>> iterator = locationMap.entrySet().iterator();
        AmapContentValues values = new AmapContentValues();
        lock.readLock().lock();
        try {
            dbHelper.beginTransaction();
            while (iterator.hasNext()) {
                CachedLocation cachedLocation;
                if ((cachedLocation = iterator.next().getValue()) == null) {
                    continue;
                }
                // A stored row is overwritten only when the new confidence is at least the stored
                // one. For example, a row with conf 70 is left unchanged by an update with
                // confidence 60. nb is never changed by this update.
                if (cachedLocation.stored) {
                    String update = "update LCL set main = " +
                            " " + (cachedLocation.main ? 1 : 0) + " , " +
                            "lat = " + " " + cachedLocation.lat + " , " +
                            "lng = " + " " + cachedLocation.lng + " , " +
                            "acc = "
                            + " " + cachedLocation.accuracy + " , " +
                            "conf = "
                            + " " + cachedLocation.confidence + " , " +
                            "timestamp = "
                            + " " + cachedLocation.timestamp + " , " +
                            "frequency = frequency +1 " +
                            "where id = " + cachedLocation.id + " and conf <= " + cachedLocation.confidence;
                    dbHelper.execSQL(update);
                } else {
                    // Inserts with conflict ignore, so if the id already exists the old row wins.
                    values = fillValues(values, cachedLocation);
                    insertRecord("LCL", values, true);
                }
            }
            dbHelper.setTransactionSuccessful();
        } catch (Throwable e) {
            ALLog.w(TAG, ALLog.getStackTraceString(e));
        } finally {
            try {
                dbHelper.endTransaction();
            } catch (Throwable e) {
                ALLog.d(e);
            }

            lock.readLock().unlock();
        }
    }

    /**
     * The ORDER BY text also carries LIMIT maxRecordCount, -1. This skips the newest rows,
     * breaking timestamp ties by higher frequency, and returns every row after them. For example,
     * with maxRecordCount 500 and 520 rows, the 20 oldest are deleted.
     */
    public void trimOldRecords() {
        IAmapCursor cursor = null;
        try {
            dbHelper.beginTransaction();
            cursor = dbHelper.query("LCL", new String[]{"id"}, null, null, "timestamp DESC,frequency DESC LIMIT "
                    + CacheConfig.maxRecordCount + ", -1", null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    // Deletes row by row inside the open transaction, so the deletions commit
                    // together or not at all.
                    dbHelper.delete("LCL", "id=?", new String[]{String.valueOf(id)});
                    cursor.moveToNext();
                }
            }
            dbHelper.setTransactionSuccessful();
        } catch (TableNotExistException e) {
            onTableMissing();
        } catch (Throwable e) {
            ALLog.w(TAG, ALLog.getStackTraceString(e));
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                dbHelper.endTransaction();
            } catch (Throwable e) {
                ALLog.w(TAG, ALLog.getStackTraceString(e));
            }
        }
    }

    public void deleteExpired() {
        try {
            dbHelper.beginTransaction();
            // The cutoff is in seconds. For example, at 1,000,000 s with expireSeconds 86,400,
            // rows with a timestamp below 913,600 are deleted.
            long cutoffTime = AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000 - CacheConfig.expireSeconds;
            dbHelper.delete("LCL", "timestamp<?", new String[]{String.valueOf(cutoffTime)});
            dbHelper.setTransactionSuccessful();
        } catch (TableNotExistException e) {
            onTableMissing();
        } catch (Throwable e) {
            ALLog.w(TAG, ALLog.getStackTraceString(e));
        } finally {
            try {
                dbHelper.endTransaction();
            } catch (Throwable e) {
                ALLog.d(e);
            }
        }
    }
}
