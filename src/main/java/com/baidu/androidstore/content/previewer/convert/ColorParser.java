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
            // The alpha is dropped, so opaque white is 0xFFFFFF and never the -1 of no color.
            return Color.parseColor(value.trim()) & 0xFFFFFF;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
