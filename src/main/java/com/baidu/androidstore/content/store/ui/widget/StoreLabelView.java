/*
 * A TextView whose background is built in code. The two-argument constructor may shrink the text
 * from a layout attribute. setColors makes two rounded GradientDrawables with the same corner
 * radius and puts them in a StateListDrawable, so the platform switches colour as the press and
 * selection state changes. getBgColor hands back the last normal colour, which is 0 until
 * setColors has run.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;

/**
 * A store label: its text on a rounded background in the label's colour, a second colour while
 * pressed. The optional smallTextSize attribute sets the text size.
 */
public class StoreLabelView extends TextView {

    private int bgColor;

    public StoreLabelView(Context context) {
        super(context);
    }

    public StoreLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads attributes, so a label built in code keeps the default text
        // size.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.StoreLabelView);
        if (a.hasValue(Styleable.StoreLabelView_smallTextSize)) {
            // getDimension returns pixels, which is why the unit is COMPLEX_UNIT_PX; the
            // getTextSize fallback is never used, because hasValue has already been checked.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimension(Styleable.StoreLabelView_smallTextSize, getTextSize()));
        }
        // The TypedArray must be recycled once its value is read.
        a.recycle();
    }

    /**
     * Sets the background colours: normal, and pressed or selected.
     */
    public void setColors(int normalColor, int pressedColor) {
        // Kept for getBgColor, because the drawable does not expose its colour.
        bgColor = normalColor;
        float radius = getResources().getDimension(R.dimen.store_bg_corners_radius);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(normalColor);
        normal.setCornerRadius(radius);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(pressedColor);
        pressed.setCornerRadius(radius);
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must come last; placed first, it would hide the pressed colour.
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{android.R.attr.state_selected}, pressed);
        background.addState(new int[]{}, normal);
        setBackgroundDrawable(background);
    }

    public int getBgColor() {
        return bgColor;
    }
}
