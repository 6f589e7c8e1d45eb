/*
 * Declares no methods; AppStateManager keeps registered instances in its appListeners list.
 */
package com.baidu.androidstore.appmanager;

public interface AppListener {
}
