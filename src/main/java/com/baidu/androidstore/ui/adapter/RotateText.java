/*
 * One line of text plus how long TextRotator shows it, in milliseconds, before moving on; by
 * default the text is empty and the duration is 100.
 */
package com.baidu.androidstore.ui.adapter;

public class RotateText {
    public String text = "";
    public int duration = 100;

    public RotateText() {
    }

    public RotateText(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }
}
