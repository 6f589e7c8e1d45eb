/*
 * Implements a scratch-off cover. setup fills an offscreen bitmap with an opaque color, and touch
 * strokes drawn with a DST_OUT paint erase it along the finger path. onTouchEvent routes down,
 * move and up events to startStroke, continueStroke and endStroke, which build a shared Path.
 * onDraw commits that path into the bitmap and draws the bitmap onto the view. After each move the
 * bitmap is scanned, and once enough is erased it is cleared, scratching stops and the listener is
 * told.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ScratcherView extends View{

	private Canvas canvas;
	private Bitmap bitmap;
	private Paint paint;
	private Path path;
	private float lastX;
	private float lastY;
	/**
	 * Gates touch handling and drawing; set by setup and cleared when the scratch completes.
	 */
	private boolean ready = false;
	private CardActionListener listener;
	
	public ScratcherView(Context context) {
		super(context);
	}
	
	public ScratcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScratcherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Notifies the primary action on every touch down, not just the first.
	 */
	private void startStroke(float x, float y) {
		// 设置图形路径的起始点
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
		if (listener != null) {
			listener.onPrimaryAction();
		}
	}
	
	private void continueStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// 当两点x或者y坐标间隔大于某个值才进行绘制（贝塞尔绘图）
		if (dx >= 10 || dy >= 10) {
			// 设置图形路径此次的连接点
			path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
			lastX = x;
			lastY = y;
		}
		// The whole bitmap is read on every move event, even when the path did not grow.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		try {
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			int len = pixels.length;
			// Counts pixels that no longer match the cover color drawn in setup.
			int count = 0;
			for(int i=0; i<len; i++){
				if(pixels[i] != 0xffadadad){
					count++;
				}
			}
			// More than 60% uncovered finishes the scratch; for a 100x100 bitmap that means over
			// 6000 of 10000 pixels.
			if(count > len * 0.6f){
				Paint paint = new Paint();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawPaint(paint);
				ready = false;	// disable scratch after done
				// report action trigger when scratch is done.
				if (listener != null) {
					listener.onSecondaryAction();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void endStroke(float x, float y) {
	    // Lifting the finger stamps the last segment into the bitmap and resets the path for the
	    // next stroke.
	    path.lineTo(x, y);
		canvas.drawPath(path, paint);
		path.reset();
	}
	
	/**
	 * Needs layout params set, since the bitmap size is read from them.
	 */
	public void setup() {
		paint = new Paint();
		paint.setColor(0xff000000);
		// DST_OUT with an opaque color removes the destination under the stroke, leaving the
		// bitmap transparent there.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(80);
		path = new Path();
		// 处理全屏的问题
		if(getLayoutParams().width == -1){
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();  
			wm.getDefaultDisplay().getMetrics(outMetrics);
			getLayoutParams().width = outMetrics.widthPixels;
		}
		bitmap = Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(0xffadadad);
		ready = true;
	}

	public void setListener(CardActionListener ln) {
		listener = ln;
	}
	
	public void release() {
		listener = null;
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
		path = null;
		paint = null;
		canvas = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(ready){
			// Drawing the in-progress path into the bitmap each frame makes the erasure visible
			// during a stroke.
			this.canvas.drawPath(path, paint);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(ready) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Keeps ancestors from intercepting the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				startStroke(event.getX(), event.getY());
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(event.getX(), event.getY());
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				endStroke(event.getX(), event.getY());
				invalidate();
				break;
			default:
				break;
			}
		}
		// Every event is consumed, even when scratching is disabled.
		return true;
	}

	@Override
    public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Going GONE frees the same resources as release but keeps the listener.
		if(visibility == View.GONE){
			if(bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
			path = null;
			paint = null;
			canvas = null;
		}
    }
}
