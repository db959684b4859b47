/*
 * Takes the database through one run. It saves four rows and queries three ids with current cell
 * 1002 and minimum 40. It then flags a map with markStored, deletes expired rows and trims to two.
 * Every step works on the same rows through the OfflineLocationDatabase singleton, so each one
 * sees what the earlier steps left.
 */
package com.amap.location.offline;

import com.amap.location.offline.cache.CacheConfig;
import com.amap.location.offline.cache.model.CachedLocation;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Example: runs the cache's jobs on a few locations it makes and prints what each returns.
 */
public class OfflineCacheExample {

    public static void main(String[] args) {
        OfflineLocationDatabase database = OfflineLocationDatabase.getInstance();
        // Seconds, to match CachedLocation.timestamp and CacheConfig.expireSeconds.
        long now = System.currentTimeMillis() / 1000;
        // LinkedHashMap keeps ids in put order, so the markStored loop prints ids 1 to 5 in turn.
        Map<Long, CachedLocation> locations = new LinkedHashMap<>();
        // main row: always full confidence
        locations.put(1L, new CachedLocation(true, false, 1, 39904200, 116407400, 30, 60, "", now));
        // non-main row whose neighbours hold the current cell 1002: raised to 100
        locations.put(2L, new CachedLocation(false, false, 2, 39905000, 116408000, 80, 50, "460-1001,460-1002", now));
        // non-main row without a matching cell, under the minimum confidence
        locations.put(3L, new CachedLocation(false, false, 3, 39906000, 116409000, 200, 20, "460-2001", now));
        // two hours old: past CacheConfig.expireSeconds
        locations.put(4L, new CachedLocation(false, false, 4, 39907000, 116410000, 100, 70, "", now - 7200));
        database.saveLocations(locations);
        System.out.println("saveLocations: " + locations.size() + " locations");

        // Only ids 1 to 3 are asked for, so row 4 is neither returned nor refreshed, and stays old
        // enough for deleteExpired later.
        List<CachedLocation> found = database.queryLocations("1,2,3", Arrays.asList(1002L), 40);
        System.out.println("queryLocations(\"1,2,3\", [1002], 40):");
        for (CachedLocation location : found) {
            System.out.println("  id=" + location.id + " main=" + location.main + " lat=" + location.lat
                    + " lng=" + location.lng + " acc=" + location.accuracy + " conf=" + location.confidence
                    + " nb=" + location.neighbors + " timestamp=" + location.timestamp);
        }

        // Id 5 goes into the map only and never reaches the table, so markStored has one id
        // without a row.
        locations.put(5L, new CachedLocation(false, false, 5, 0, 0, 0, 0, "", now));
        database.markStored("1,2,3,4,5", locations);
        for (CachedLocation location : locations.values()) {
            System.out.println("markStored: id=" + location.id + " stored=" + location.stored);
        }

        database.deleteExpired();
        // Row 4 is the only row past expireSeconds, so 3 rows remain here, and the trim below
        // leaves 2.
        System.out.println("deleteExpired: rows left " + rowsLeft(database));
        // A static setting, so it stays 2 for every later trim in this process.
        CacheConfig.maxRecordCount = 2;
        database.trimOldRecords();
        System.out.println("trimOldRecords to 2: rows left " + rowsLeft(database));
    }

    private static int rowsLeft(OfflineLocationDatabase database) {
        // Minimum 0 with no cells, and every row saved here has confidence above 0. Like any
        // queryLocations call, this also refreshes the asked rows' timestamp and frequency, which
        // the later trim ranks by.
        return database.queryLocations("1,2,3,4,5", null, 0).size();
    }
}
