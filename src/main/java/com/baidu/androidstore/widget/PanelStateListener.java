/*
 * Receives a sliding panel's slide progress and its arrivals at collapsed, expanded or anchored.
 */
package com.baidu.androidstore.widget;

import android.view.View;

public interface PanelStateListener {
    void onPanelSlide(View panel, float slideOffset);

    void onPanelCollapsed(View panel);

    void onPanelExpanded(View panel);

    void onPanelAnchored(View panel);
}
