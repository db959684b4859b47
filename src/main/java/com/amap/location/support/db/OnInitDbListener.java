/*
 * Receives the one schema step that initDb picks by comparing the stored version with the asked
 * one.
 */
package com.amap.location.support.db;

public interface OnInitDbListener {

    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);

    void onDowngrade(int oldVersion, int newVersion);
}
