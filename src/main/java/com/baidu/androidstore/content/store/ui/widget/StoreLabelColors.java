/*
 * Gives each label name a stable set of background, pressed and text colors, drawn from three
 * parallel color arrays loaded once when the class initializes. The first named label starts at an
 * index taken from the current hour. Each new name then takes the next index in turn, so the same
 * name keeps its colors for the life of the process.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;

import java.util.HashMap;

/**
 * StoreLabelColors, a helper class to pick a couple of
 * colors for label views.
 */
public class StoreLabelColors {

    /* Members */
    private static HashMap<String, Integer> labelIndexMap = new HashMap<String, Integer>();
    /**
     * Parallel arrays: entry i of bgColors, pressedColors and textColors together form one color
     * set.
     */
    private static int[] bgColors;
    private static int[] pressedColors;
    private static int[] textColors;
    /**
     * -1 marks that no starting index has been chosen yet.
     */
    private static int currentIndex = -1;

    static {
        loadColors(StoreApplication.getAppContext());
    }

    private static void loadColors(Context context) {
        Resources resources = context.getResources();

        // load normal background colors for labels
        TypedArray colors = resources.obtainTypedArray(R.array.store_labels_bg_color);
        int bgColorsCount = colors.length();
        bgColors = new int[bgColorsCount];
        for (int i = 0; i < bgColorsCount; i++) {
            bgColors[i] = resources.getColor(colors.getResourceId(i, R.color.black));
        }
        colors.recycle();

        // load background colors of labels in pressed state
        colors = resources.obtainTypedArray(R.array.store_labels_bg_pressed_color);
        bgColorsCount = colors.length();
        pressedColors = new int[bgColorsCount];
        for (int i = 0; i < bgColorsCount; i++) {
            pressedColors[i] = resources.getColor(colors.getResourceId(i, R.color.black));
        }
        colors.recycle();

        // load text colors
        colors = resources.obtainTypedArray(R.array.store_labels_text_color);
        bgColorsCount = colors.length();
        textColors = new int[bgColorsCount];
        for (int i = 0; i < bgColorsCount; i++) {
            textColors[i] = resources.getColor(colors.getResourceId(i, R.color.white));
        }
        colors.recycle();

        // Empty or mismatched arrays throw during static initialization, so the class fails to
        // load instead of returning wrong colors later.
        if (bgColors.length == 0
                || bgColors.length != pressedColors.length
                || bgColors.length != textColors.length) {
            throw new IllegalArgumentException("labelBgColor's length and labelTextColor's length error!");
        }
    }

    public static int[] pickColors(String labelName) {
        // the color array used to return values
        Resources resources = StoreApplication.getAppContext().getResources();
        int[] labelColors = new int[]{resources.getColor(R.color.black),
                resources.getColor(R.color.black), resources.getColor(R.color.white)};

        // An empty or null name skips the lookup and gets a black background, black pressed color
        // and white text.
        if (!TextUtils.isEmpty(labelName)) {
            if (currentIndex < 0) {
                // use current hour as a random number
                long currentTime = System.currentTimeMillis();
                long hourMills = 1000L * 60 * 60;
                // Whole hours since the epoch, modulo the array length; with 5 colors and an hour
                // count of 480003, the start index is 3.
                currentIndex = (int) (currentTime / hourMills) % bgColors.length;
            }

            Integer index = labelIndexMap.get(labelName);
            if (index == null) {
                // use next color index
                index = Math.abs(currentIndex++ % bgColors.length);
                labelIndexMap.put(labelName, index); // cache it into the map
            }

            // pick up colors
            labelColors[0] = bgColors[index];
            labelColors[1] = pressedColors[index];
            labelColors[2] = textColors[index];
        }

        return labelColors;
    }
}
