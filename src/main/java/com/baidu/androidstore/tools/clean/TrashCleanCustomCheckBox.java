/*
 * An ImageView used as a check box: its background switches between a normal and a selected
 * drawable, whose ids come from the TrashCleanCheckBox styled attributes with built-in defaults.
 * setChecked changes the background only when the state actually changes.
 */
package com.baidu.androidstore.tools.clean;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;

public class TrashCleanCustomCheckBox extends ImageView {

    /**
     * Both ids stay -1 unless the attribute-reading constructor runs.
     */
    private int normalResId = -1;
    private int selectedResId = -1;
    private boolean checked = false;
    private Context context;

    public TrashCleanCustomCheckBox(Context context) {
        super(context);
    }

    public TrashCleanCustomCheckBox(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Index 0 gives the normal drawable and index 1 the selected one; recycle returns the
        // TypedArray for reuse and has to follow the reads.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                Styleable.TrashCleanCheckBox);
        this.normalResId = attributes.getResourceId(0, R.drawable.icon_trash_clean_checkbox_normal);
        this.selectedResId = attributes.getResourceId(1, R.drawable.icon_trash_clean_checkbox_select);
        attributes.recycle();
    }

    public TrashCleanCustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Loads the drawable for the given state through the stored context, then refreshes the
     * drawable state after setting it.
     */
    private void setBackGround(boolean checked) {
        Drawable drawable = null;
        if (checked) {
            drawable = this.context.getResources().getDrawable(selectedResId);
        } else {
            drawable = this.context.getResources().getDrawable(normalResId);
        }
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }
        refreshDrawableState();
    }

    public void setChecked(boolean checked) {
        // A fresh view starts unchecked, so setChecked(false) before any setChecked(true) leaves
        // the layout's own background in place.
        if (checked != this.checked) {
            if (checked) {
                setBackgroundResource(selectedResId);
            } else {
                setBackgroundResource(normalResId);
            }
            this.checked = checked;
        }
    }


}
