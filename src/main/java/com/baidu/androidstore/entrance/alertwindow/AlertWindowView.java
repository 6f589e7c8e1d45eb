/*
 * Draws the floating alert bubble as a LinearLayout whose background is either the alert_window
 * bitmap or a copy rotated by 180 degrees, with a child image view that shows a type icon.
 * onFinishInflate prepares both bitmaps and finds the icon view. setFlipped and setIcon therefore
 * work only on an instance inflated from a layout that contains the image id.
 */
package com.baidu.androidstore.entrance.alertwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class AlertWindowView extends LinearLayout {

    private RecyclingImageView iconView;

    private Bitmap originalBitmap, flippedBitmap;

    public AlertWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertWindowView(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AlertWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * FloatingAlertWindow passes true when the window snaps to the left edge. Each call wraps the
     * cached bitmap in a new BitmapDrawable.
     */
    public void setFlipped(boolean flipped) {
        if (flipped) {
            setBackgroundDrawable(new BitmapDrawable(flippedBitmap));
        } else {
            setBackgroundDrawable(new BitmapDrawable(originalBitmap));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        BitmapDrawable oriDrawable = (BitmapDrawable) getResources().getDrawable(
                R.drawable.alert_window);
        originalBitmap = oriDrawable.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(180);

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        // A 180 degree rotation turns the picture upside down as well as mirroring it left to
        // right; the last argument turns on filtering.
        flippedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
        iconView = (RecyclingImageView) findViewById(R.id.image);
    }

    /**
     * Zero is ignored, leaving the previous icon.
     */
    public void setIcon(int resId) {
        if (resId != 0) {
            iconView.setImageResource(resId);
        }
    }

    /**
     * Null or empty URLs are ignored; otherwise loading is left to RecyclingImageView.
     */
    public void setIcon(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            iconView.setImageUrl(iconUrl);
        }
    }

}
