/*
 * Cursor wrapper that adds nothing to the wrapped cursor's behaviour.
 */
package com.baidu.androidstore.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class AppCursor extends CursorWrapper {
    public AppCursor(Cursor cursor) {
        super(cursor);
    }
}
