package com.amap.location.support.db;

import java.util.LinkedHashMap;

/**
 * Column name to value, in the order they were put.
 */
public class AmapContentValues extends LinkedHashMap<String, Object> {
}
