package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "do it" button of a task row (user/ui/TaskViewHolder): a plain Button whose background the
 * row sets for the task's state.
 */
public class FixedSelectorButton extends Button {

    public FixedSelectorButton(Context context) {
        super(context);
    }

    public FixedSelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
