/*
 * Group header row that shows an icon, a title and a size string. Its three child views are found
 * once in onFinishInflate, so the setters work only on an instance inflated from a layout that
 * holds those ids.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class SpaceScanGroupView extends LinearLayout {
    private RecyclingImageView iconView;
    private TextView sizeText;
    private TextView titleText;

    public SpaceScanGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpaceScanGroupView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        sizeText = (TextView) findViewById(R.id.trash_list_group_size);
        titleText = (TextView) findViewById(R.id.trash_list_group_title);
        iconView = (RecyclingImageView) findViewById(R.id.trash_list_group_icon);
    }

    public void setGroupIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setGroupSize(String sizeString) {
        sizeText.setText(sizeString);
    }

    public void setGroupTitle(String title) {
        titleText.setText(title);
    }
}
