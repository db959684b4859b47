/*
 * Tests OfflineLocationDatabase against a real SQLite file, lowLocation.db in the working
 * directory. The singleton under test and a second helper, table, share that file. Tests write
 * through the database, then read or change rows through table and column. Both are static and
 * opened once, so clear empties LCL before each test instead of reopening. Any test that changes
 * CacheConfig or drops the table must put it back.
 */
package com.amap.location.offline;

import com.amap.location.offline.cache.CacheConfig;
import com.amap.location.offline.cache.model.CachedLocation;
import com.amap.location.support.AmapContext;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OfflineLocationDatabaseTest {

    private static OfflineLocationDatabase database;
    /**
     * A second connection to the same file, to look at and change the table behind the instance.
     */
    private static IDbHelper table;
    private long now;

    @BeforeAll
    static void open() throws Exception {
        // Deleted before getInstance, so the instance starts from a new file rather than one left
        // by an earlier run.
        Files.deleteIfExists(Path.of("lowLocation.db"));
        database = OfflineLocationDatabase.getInstance();
        // initDb is never called on this helper, so it never changes the stored version.
        table = AmapContext.getDbManager().getDbHelper("lowLocation.db", 2);
    }

    @BeforeEach
    void clear() {
        table.execSQL("DELETE FROM LCL");
        // In seconds, the unit CachedLocation.timestamp uses.
        now = System.currentTimeMillis() / 1000;
    }

    private static CachedLocation location(long id, boolean main, boolean stored, int conf, String nb, long timestamp) {
        // lat 100, lng 200 and accuracy 30 are fixed, so only the fields the tests vary are
        // parameters.
        return new CachedLocation(main, stored, id, 100, 200, 30, conf, nb, timestamp);
    }

    private static void save(CachedLocation... locations) {
        // Keyed by id, so a repeated id keeps only its last location.
        Map<Long, CachedLocation> map = new HashMap<>();
        for (CachedLocation location : locations) {
            map.put(location.id, location);
        }
        database.saveLocations(map);
    }

    private static List<Long> column(String column) {
        List<Long> values = new ArrayList<>();
        // Ordered by id, so the expected lists are written in id order.
        IAmapCursor cursor = table.query("LCL", new String[]{column}, null, null, "id", null);
        for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
            values.add(cursor.getLong(0));
        }
        return values;
    }

    @Test
    void openCreatesTheFileAtVersionTwoAndReopeningKeepsRowsAndCallsCreateOnlyForANewFile(@TempDir Path dir) {
        save(location(1, true, false, 60, "", now));
        List<String> calls = new ArrayList<>();
        OnInitDbListener listener = new OnInitDbListener() {
            public void onCreate() {
                calls.add("create");
            }

            public void onUpgrade(int oldVersion, int newVersion) {
                calls.add("upgrade " + oldVersion + ">" + newVersion);
            }

            public void onDowngrade(int oldVersion, int newVersion) {
                calls.add("downgrade " + oldVersion + ">" + newVersion);
            }
        };
        // The instance left the stored version at 2, so this call runs no step. Asking 3 then
        // gives upgrade 2>3 and stores 3, and asking 2 gives downgrade 3>2. Only the new file in
        // the temp folder gives create.
        AmapContext.getDbManager().getDbHelper("lowLocation.db", 2).initDb(listener);
        AmapContext.getDbManager().getDbHelper("lowLocation.db", 3).initDb(listener);
        AmapContext.getDbManager().getDbHelper("lowLocation.db", 2).initDb(listener);
        AmapContext.getDbManager().getDbHelper(dir.resolve("new.db").toString(), 2).initDb(listener);
        assertEquals(List.of("upgrade 2>3", "downgrade 3>2", "create"), calls);
        // Version changes leave the table's rows untouched.
        assertEquals(List.of(1L), column("id"));
    }

    @Test
    void saveInsertsNewIdsKeepsExistingOnesAndUpdatesOnlyAtLeastAsConfidentRows() {
        save(location(1, false, false, 50, "a", now), location(2, false, false, 50, "b", now));
        // Not flagged stored, so this takes the insert path; the existing id is ignored and conf
        // stays 50.
        save(location(1, false, false, 90, "c", now));
        assertEquals(List.of(50L, 50L), column("conf"));

        // Flagged stored. Id 1 with conf 49 is below its row's 50 and changes nothing. Id 2 with
        // 50 updates, taking timestamp now + 2 and frequency 1.
        save(location(1, false, true, 49, "", now + 1), location(2, false, true, 50, "", now + 2));
        assertEquals(List.of(50L, 50L), column("conf"));
        assertEquals(List.of(now, now + 2), column("timestamp"));
        assertEquals(List.of(0L, 1L), column("frequency"));

        // An empty map and null both leave the table as it was.
        save();
        database.saveLocations(null);
        assertEquals(List.of(1L, 2L), column("id"));
    }

    @Test
    void queryRaisesMainAndMatchingRowsFiltersByMinimumAndCountsEveryRequestedId() {
        save(location(1, true, false, 10, "", now - 100),
                location(2, false, false, 50, "460-1001,460-1002", now - 100),
                location(3, false, false, 50, "460-2001", now - 100),
                location(4, false, false, 80, "460-3001", now - 100));
        Map<Long, Integer> found = new HashMap<>();
        // Id 1 is main and id 2's neighbours hold 1002, so both come back at 100. Id 3's 50 is
        // under the minimum 60 and is left out. Id 4's 80 passes unchanged.
        for (CachedLocation location : database.queryLocations("1,2,3,4", List.of(1002L), 60)) {
            found.put(location.id, location.confidence);
            assertTrue(location.stored);
        }
        assertEquals(Map.of(1L, 100, 2L, 100, 4L, 80), found);
        // Id 3 is counted too, though it was not returned.
        assertEquals(List.of(1L, 1L, 1L, 1L), column("frequency"));
        assertTrue(column("timestamp").stream().allMatch(timestamp -> timestamp >= now));
    }

    @Test
    void markStoredFlagsOnlyEntriesFoundInTheTable() {
        save(location(1, false, false, 50, "", now));
        // Same ids as the saved row, but new objects with stored false.
        Map<Long, CachedLocation> map = new HashMap<>();
        map.put(1L, location(1, false, false, 50, "", now));
        map.put(2L, location(2, false, false, 50, "", now));
        database.markStored("1,2", map);
        assertTrue(map.get(1L).stored);
        assertFalse(map.get(2L).stored);
    }

    @Test
    void trimKeepsTheNewestThenMostUsedRows() {
        save(location(1, false, false, 50, "", now - 30), location(2, false, false, 50, "", now - 10),
                location(3, false, false, 50, "", now - 20), location(4, false, false, 50, "", now - 20));
        // Saving id 4 again as stored raises its frequency to 1. Trimming to 2 keeps id 2, the
        // newest at now - 10. It then breaks the tie at now - 20 between ids 3 and 4 by frequency,
        // keeping 4.
        save(location(4, false, true, 50, "", now - 20));
        int maxRecordCount = CacheConfig.maxRecordCount;
        CacheConfig.maxRecordCount = 2;
        // finally restores the static limit so the tests that follow run at the usual maximum.
        try {
            database.trimOldRecords();
        } finally {
            CacheConfig.maxRecordCount = maxRecordCount;
        }
        assertEquals(List.of(2L, 4L), column("id"));
    }

    @Test
    void deleteExpiredRemovesRowsOlderThanTheCutoff() {
        // Ten seconds on either side of the cutoff.
        save(location(1, false, false, 50, "", now - CacheConfig.expireSeconds - 10),
                location(2, false, false, 50, "", now - CacheConfig.expireSeconds + 10));
        database.deleteExpired();
        assertEquals(List.of(2L), column("id"));
    }

    @Test
    void aMissingTableIsRecreatedAtMostThreeTimes() {
        for (int time = 1; time <= 3; time++) {
            table.execSQL("DROP TABLE LCL");
            // After each drop, the first save meets the missing table and its row is lost. The
            // table is back for the second save, whose row alone remains.
            save(location(time, false, false, 50, "", now));
            save(location(10 + time, false, false, 50, "", now));
            assertEquals(List.of(10L + time), column("id"));
        }
        table.execSQL("DROP TABLE LCL");
        // The fourth time the table is not recreated, so reading it throws.
        save(location(4, false, false, 50, "", now));
        assertThrows(TableNotExistException.class, () -> column("id"));
        // Restores the table for the tests that run after this one.
        LocationTableCreator.createTables(table);
    }
}
