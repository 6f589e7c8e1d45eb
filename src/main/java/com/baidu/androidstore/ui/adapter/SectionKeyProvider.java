/*
 * Gives each item its section key and, as a raw Comparator, the order of the sections. The
 * comparator is applied to the key strings, not to the items.
 */
package com.baidu.androidstore.ui.adapter;

import java.util.Comparator;

public interface SectionKeyProvider extends Comparator {

    String getKey(Object value);
}
