/*
 * Turns a semicolon-separated string into a list of colored text tags. Each tag gets a style
 * chosen from its text length and a color that defaults to red.
 */
package com.baidu.androidstore.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorTag {
    public String text;
    public int color = Color.RED; // default color
    public int style;

    /**
     * Returns an empty list, never null, for empty input or fewer than three segments. For
     * "a;b;New|#00FF00" one tag results, with text New, style 0 and a green color.
     */
    public static List<ColorTag> parseTags(String str) {
        List<ColorTag> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            String[] texts = str.split(";");
            final int count = texts.length;
            // only the third and fourth segments carry tags, each as "text|color"
            for (int i = 2; i < count && i < 4; i++) {
                String text = texts[i];
                if (!TextUtils.isEmpty(text)) {
                    String[] parts = text.split("\\|");
                    if (parts.length > 0) {
                        ColorTag tag = new ColorTag();
                        String str_text = parts[0];
                        // Texts of up to four characters get style 0; longer ones get style 2.
                        if (str_text.length() <= 4) {
                            tag.text = str_text;
                            tag.style = 0;
                        } else {
                            tag.text = str_text;
                            tag.style = 2;
                        }

                        if (parts.length > 1) {
                            if (!TextUtils.isEmpty(parts[1])) {
                                String str_color = parts[1];
                                try {
                                    // An unparsable color drops the tag entirely rather than
                                    // keeping the red default, while an empty color part does keep
                                    // red.
                                    tag.color = Color.parseColor(str_color);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                        }
                        list.add(tag);
                    }
                }
            }
        }
        return list;
    }
}
