/*
 * The three resting states of a sliding panel: expanded, collapsed, anchored.
 */
package com.baidu.androidstore.widget;

enum PanelState {
    EXPANDED, COLLAPSED, ANCHORED
}
