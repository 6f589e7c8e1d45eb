/*
 * Shows the value passed to bind as text in the performersName view.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.adapter.ItemBindable;

public class PerformersItem extends LinearLayout implements ItemBindable {

    private TextView nameView;

    public PerformersItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * nameView is only looked up in onFinishInflate, so bind needs the view to have been inflated
     * from XML first. String, Integer and Character values are shown as text. Null and any other
     * type leave the previous text unchanged.
     */
    @Override
    public void bind(Object type) {
        if (type != null) {
            if (type instanceof String) {
                nameView.setText(((String) type));
            } else if (type instanceof Integer) {
                nameView.setText(String.valueOf(type));
            } else if (type instanceof Character) {
                nameView.setText(String.valueOf(type));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.performersName);
    }
}
