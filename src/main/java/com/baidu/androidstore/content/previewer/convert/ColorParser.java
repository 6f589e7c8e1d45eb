package com.baidu.androidstore.content.previewer.convert;

import android.graphics.Color;

/**
 * Reads an HTML font color: a name (red, navy ...) or #RRGGBB; -1 when it is neither.
 */
class ColorParser {

    static int parseColor(String value) {
        if (value == null) {
            return -1;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
