/*
 * Contract for components whose content can be loaded again through a single reload call.
 */
package com.baidu.androidstore.ui.fragment;

public interface Reloadable {
    public void reload();
}
