/*
 * Single-method callback that receives a new enabled or disabled state.
 */
package com.baidu.androidstore.clean.ui.spaceclean.callback;

public interface ToggleListener {
    void onToggled(boolean enabled);
}
