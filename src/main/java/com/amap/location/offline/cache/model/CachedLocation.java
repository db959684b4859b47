/*
 * Carries one location between callers' maps and the LCL table. Every field is final except
 * stored, which markStored and queryLocations set to tell whether the row exists.
 */
package com.amap.location.offline.cache.model;

/**
 * One cached location, a row of LCL. stored tells whether the row is already in the table.
 */
public class CachedLocation {

    public final long id;
    public final boolean main;
    public final int lat;
    public final int lng;
    public final int accuracy;
    public final int confidence;
    public final String neighbors;
    /**
     * In seconds.
     */
    public final long timestamp;
    public boolean stored;

    /**
     * Takes main and stored before id, unlike the field and column order, so positional calls must
     * follow this order.
     */
    public CachedLocation(boolean main, boolean stored, long id, int lat, int lng, int accuracy, int confidence,
                          String neighbors, long timestamp) {
        this.main = main;
        this.stored = stored;
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.confidence = confidence;
        this.neighbors = neighbors;
        this.timestamp = timestamp;
    }
}
