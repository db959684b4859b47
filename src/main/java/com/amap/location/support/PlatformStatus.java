/*
 * Supplies two clocks: wall time, which moves when the system clock is set, and a monotonic time
 * for measuring intervals.
 */
package com.amap.location.support;

public class PlatformStatus {

    /**
     * Wall clock, in milliseconds.
     */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Monotonic, in milliseconds.
     */
    public long getElapsedRealtime() {
        // nanoTime has an arbitrary origin, so only differences between two readings mean
        // anything.
        return System.nanoTime() / 1000000;
    }
}
