/*
 * Draws grid separator lines on top of the children after the grid has drawn them. Each cell gets
 * a right line, a bottom line or both, depending on where it sits, and the empty space after an
 * incomplete last row gets extra vertical lines.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.baidu.androidstore.R;

public class GridViewWithSplitLine extends GridView {

    public GridViewWithSplitLine(Context context) {
        super(context);
    }

    public GridViewWithSplitLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithSplitLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View view = getChildAt(0);
        int columns;
        // Below Honeycomb, the column count is estimated from the first child's width. For
        // example, a 300 px wide grid with 100 px cells gives 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            columns = getNumColumns();
        } else {
            columns = getWidth() / view.getWidth();
        }
        int childCount = getChildCount();
        Paint listPaint = new Paint();
        listPaint.setStyle(Paint.Style.FILL);
        listPaint.setColor(getContext().getResources().getColor(R.color.tools_grid_split_line));
        for (int indexC = 0; indexC < childCount; indexC++) {
            View cellView = getChildAt(indexC);
            // The last cell of each row gets only a bottom line, and cells in an incomplete last
            // row get only a right line. With 7 cells in 3 columns, 7 - 7 % 3 = 6, so only the 7th
            // cell is in that case. Every other cell gets both lines.
            if ((indexC + 1) % columns == 0) {
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), listPaint);

            } else if ((indexC + 1) > (childCount - (childCount % columns))) {
                canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), listPaint);
            } else {
                canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(), listPaint);
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(), listPaint);
            }
        }

        // 如果不能画满，需要补充内容
        if (childCount % columns != 0) {
            // Draws columns minus remainder vertical lines, each one cell width further right of
            // the last cell's right edge. With 7 cells in 3 columns this draws 2 lines, the first
            // on the last cell's own right edge.
            for (int index = 0; index < columns - childCount%columns; index++) {
                View cellView = getChildAt(childCount-1);
                canvas.drawLine(cellView.getRight() + cellView.getWidth()*index, cellView.getTop(),
                        cellView.getRight()+cellView.getWidth()*index, cellView.getBottom(), listPaint);
            }
        }
    }
}
