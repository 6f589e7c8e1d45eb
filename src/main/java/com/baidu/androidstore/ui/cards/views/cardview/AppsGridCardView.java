package com.baidu.androidstore.ui.cards.views.cardview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.androidstore.R;

/**
 * Titled grid card. Its children are looked up once the view has been inflated from XML.
 */
public class AppsGridCardView extends FrameLayout {

    private TextView titleView;
    private GridView gridView;

    /**
     * Kept so a listener set before inflation finishes is still applied in onFinishInflate.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public AppsGridCardView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    public AppsGridCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppsGridCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The layout must contain grid_card_content. The title is optional, as setTitle checks for
        // null.
        titleView = (TextView) findViewById(R.id.grid_card_title);
        gridView = (GridView) findViewById(R.id.grid_card_content);
        gridView.setOnItemClickListener(itemClickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (gridView != null) {
            gridView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * A title set before inflation finishes is dropped, not stored.
     */
    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}
