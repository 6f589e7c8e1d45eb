/*
 * A TextView that shows either its full text or a shortened copy of it. Every setText keeps the
 * full text and builds the shortened copy from it, and toggle switches which of the two is handed
 * to TextView, starting collapsed; setTrimLength rebuilds the shortened copy with a new limit.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.androidstore.Styleable;

public class ExpandableTextView extends TextView {

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;
    private boolean collapsed = true;
    private int trimLength;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.style_expandable_textview);
        this.trimLength = a.getInt(Styleable.style_expandable_textview_trimLength, 170);
        a.recycle();
        // TextView's constructor can route text through the overridden setText before trimLength
        // is read here, so the shortened copy is rebuilt with the real limit.
        if (originalText != null) {
            trimmedText = trim(originalText);
            applyText();
        }
    }

    private CharSequence trim(CharSequence text) {
        CharSequence trimFinish = text;
        // Only text longer than the limit is cut, keeping characters 0 through trimLength; with
        // the default 170, a 300-character text becomes 171 characters. Null or shorter text comes
        // back unchanged.
        if (originalText != null && originalText.length() > trimLength) {
            if (trimLength == 170) {
                trimFinish = new SpannableStringBuilder(originalText, 0, trimLength + 1).append("");
            } else {
                trimFinish = new SpannableStringBuilder(originalText, 0, trimLength + 1);
            }
        }
        return trimFinish;
    }

    private void applyText() {
        // Calls TextView's setText directly, since the override would replace originalText with
        // the text being shown.
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return collapsed ? trimmedText : originalText;
    }

    public void toggle() {
        // Each call flips the state and shows the other text at once.
        collapsed = !collapsed;

        applyText();
        requestFocusFromTouch();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public int getTrimLength() {
        return trimLength;
    }

    public CharSequence getTrimmedText() {
        return trimmedText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        trimmedText = trim(originalText);
        bufferType = type;
        applyText();
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        // The full text is kept, so a new limit can be applied without losing characters.
        trimmedText = trim(originalText);
        applyText();
    }
}
