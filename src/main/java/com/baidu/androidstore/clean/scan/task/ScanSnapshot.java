/*
 * Shared result of ScanCache: name maps keyed by hashed names, plus the whitelist.
 */
package com.baidu.androidstore.clean.scan.task;

import java.util.Map;

/**
 * @Description: 扫描缓存
 */
public class ScanSnapshot {
    Map<String, String> dirNameMap;
    Map<String, String> lowerNameMap;
    String[] whitelist;
}
