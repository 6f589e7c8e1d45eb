/*
 * Display style for a search entry, filled from its optional ext2 object.
 */
package com.baidu.androidstore.appsearch.model;

public class SearchItemStyle {
    public String bgColor;
    public String subscript;
}
