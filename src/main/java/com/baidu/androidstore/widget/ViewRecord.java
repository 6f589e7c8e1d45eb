/*
 * Mutable holder pairing a View with an int position and a long id.
 */
package com.baidu.androidstore.widget;

import android.view.View;

class ViewRecord {
    public int position;
    public long id;
    public View view;
}
