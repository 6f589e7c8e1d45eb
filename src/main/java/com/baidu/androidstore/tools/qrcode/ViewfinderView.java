/*
 * Draws the scanning overlay over the camera preview. Each onDraw reads the framing rectangle from
 * CameraManager and darkens everything outside it. It then stretches a frame bitmap around the
 * rectangle and, while animation is on, draws a scan line that moves down through the frame and
 * fades near the bottom. After that it schedules another redraw of the frame area. Both bitmaps
 * are decoded on first use and kept until clearFrame or recycleBitmaps drops them.
 */
package com.baidu.androidstore.tools.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.androidstore.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * 相机取景框
 */
@SuppressLint("DrawAllocation")
public final class ViewfinderView extends View {
	private Paint paint;

	// 交替间间隔时间
	private static final long ANIMATION_DELAY = 15L;

	private boolean animated = true;

	/**
	 * Rises by 0.02 on each animated draw while it is at most 1, then drops back to 0, which sets
	 * how far the scan line has moved down the frame.
	 */
	private float movingRatio = 0.0f;

	private Bitmap laserBitmap;

	private Bitmap frameBitmap;

	private int scanLineTop;

	private int scanLineBottom;

	/**
	 * 遮罩色
	 */
	private final int maskColor;

	private Collection<com.google.zxing.ResultPoint> possibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Initialize these once for performance rather than calling them every
		// time in onDraw().
		paint = new Paint();
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		possibleResultPoints = new HashSet<com.google.zxing.ResultPoint>(5);
	}

	public void clearFrame() {
		// Dropping the frame bitmap makes the next onDraw decode it again from resources.
		frameBitmap = null;
	}

	public void addPossibleResultPoint(com.google.zxing.ResultPoint point) {
		possibleResultPoints.add(point);
	}

	/**
	 * 资源回收
	 */
	public void recycleBitmaps() {
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (laserBitmap != null) {
			laserBitmap.recycle();
			laserBitmap = null;
		}
		if (paint != null) {
			paint = null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.getInstance().getFramingRect();
		// No frame means the camera was never opened, so nothing is drawn.
		if (frame == null) {
			return;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(maskColor);

		// The four mask rectangles cover the areas above, left of, right of and below the frame.
		// The +1 on the bottom and right edges leaves the frame's last pixel row and column
		// uncovered.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (frameBitmap == null) {
			frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_qrcode_view);
		}
		paint.setAlpha(255);
		Rect rect = new Rect(frame.left - 2, frame.top - 2, frame.right + 2, frame.bottom + 2);
		canvas.drawBitmap(frameBitmap, null, rect, paint);

		if (animated) {
			if (laserBitmap == null) {
				laserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_qrcode_fresh);
			}
			// The line is a quarter of the frame's height tall. Its bottom is taken from the
			// previous draw's top before the new top is worked out.
			int per = (frame.bottom - frame.top) / 4;

			scanLineBottom = scanLineTop + per;
			scanLineTop = scanLineTop < frame.top ? frame.top : scanLineTop;

			movingRatio = movingRatio <= 1 ? movingRatio + 0.02f : 0;
			// 头部距离
			int tempDistance = (int) (per * 3 * movingRatio);
			if (scanLineBottom > frame.bottom) {
				scanLineTop = frame.top;
				scanLineBottom = scanLineTop + per;
				paint.setAlpha(0);
			} else {
				// 绘制底部距离，并根据距离改变alpha值
				int distance = frame.bottom - scanLineBottom;
				// Opacity fades as the line nears the bottom. Example: with per=135 and 67 px
				// left, ratio is 0.496 and alpha is 126. From 0.9 upward the line is drawn fully
				// opaque.
				float ratio = (float) distance / per;
				if (ratio < 0.9) {
					paint.setAlpha((int) (ratio * 255));
				} else {
					paint.setAlpha(255);
				}
				scanLineTop = frame.top + tempDistance;
			}

			rect = new Rect(frame.left - 2, scanLineTop, frame.right + 2, scanLineBottom);
			canvas.drawBitmap(laserBitmap, null, rect, paint);
			// Only the frame area is redrawn, every 15 ms, so the overlay outside it is not
			// repainted for the animation.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}

	}

	public void setAnimFlag(boolean flag) {
		animated = flag;
	}

}
