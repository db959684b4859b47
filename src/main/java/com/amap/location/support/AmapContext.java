/*
 * Gives process-wide single instances of DbManager and PlatformStatus, built when the class loads,
 * so every caller shares the same ones.
 */
package com.amap.location.support;

import com.amap.location.support.db.DbManager;

public class AmapContext {

    private static final DbManager dbManager = new DbManager();
    private static final PlatformStatus platformStatus = new PlatformStatus();

    public static DbManager getDbManager() {
        return dbManager;
    }

    public static PlatformStatus getPlatformStatus() {
        return platformStatus;
    }
}
