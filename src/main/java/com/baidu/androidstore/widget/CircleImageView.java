/*
 * Shows an ImageView's content clipped to a circle, with an optional stroked ring around it. Each
 * image setter, size change or border-width change turns the current drawable into a bitmap and
 * calls updateShader. updateShader wraps the bitmap in a clamped BitmapShader, computes the ring
 * and image circles from the padded bounds, and then calls updateMatrix to scale and center the
 * bitmap. draw paints those two circles in place of the normal ImageView content. When no drawable
 * is set, the drawable is a StateListDrawable, or circle drawing is off, these paths fall back to
 * plain ImageView behavior.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView.ScaleType;

import com.baidu.androidstore.Styleable;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.nostra13.universalimageloader.view.RecyclingBitmapDrawable;

/**
 * ImageView that contains a round image.
 */
public class CircleImageView extends RecyclingImageView {

	private static final String TAG = CircleImageView.class.getSimpleName();

	private final RectF imageRect = new RectF();
	private final RectF borderRect = new RectF();

	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();

	private int borderColor = Color.BLACK;
	private int borderWidth = 0;

	private Bitmap bitmap;
	private BitmapShader shader;
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * Radius of the filled image circle: half the shorter side of imageRect. borderRadius is the
	 * center line of the ring's stroke.
	 */
	private float imageRadius;
	private float borderRadius;

	/**
	 * ready is set by setup(). Until then, updateShader only records setupPending, so that setup
	 * can run the deferred shader build.
	 */
	private boolean ready;
	private boolean setupPending;
	private boolean drawCircleImage;

	private float centerX;
	private float centerY;

	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.FIT_CENTER;
	private static final Config BITMAP_CONFIG = Config.ARGB_8888;

	public CircleImageView(Context context) {
		super(context);

		drawCircleImage = true;
		setup();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				Styleable.CircleImageView, defStyle, 0);
		drawCircleImage = true;
		borderWidth = a.getDimensionPixelSize(Styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(Styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();

		setup();
	}

	/**
	 * For bitmap-backed drawables, returns the drawable's own bitmap. Otherwise it renders the
	 * drawable into a new ARGB_8888 bitmap of its intrinsic size. Returns null for a null
	 * drawable, or when allocating that bitmap runs out of memory; updateShader then returns early
	 * without building a shader.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap result = null;

		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				result = ((BitmapDrawable) drawable).getBitmap();
			} else if (drawable instanceof RecyclingBitmapDrawable) {
				result = (((RecyclingBitmapDrawable) drawable).getBitmap());
			} else {
				try {
					Bitmap created;
					if (drawable instanceof ColorDrawable
							|| drawable.getIntrinsicWidth() <= 0
							|| drawable.getIntrinsicHeight() <= 0) {
						// Drawables with no intrinsic size, such as ColorDrawable, get a 2x2
						// bitmap, which is enough for the shader to clamp.
						created = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
					} else {
						created = Bitmap.createBitmap(
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), BITMAP_CONFIG);
					}

					Canvas canvas = new Canvas(created);
					drawable.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					drawable.draw(canvas);
					result = created;
				} catch (OutOfMemoryError e) {
					// Don't do anything...
				}
			}
		}

		return result;
	}

	private void setup() {
		ready = true;

		if (shouldDrawCircle()) {
			bitmap = toBitmap(getDrawable());

			// Builds the shader when an earlier updateShader call was deferred, or when a bitmap
			// is now available.
			if (setupPending || bitmap != null) {
				updateShader();
				setupPending = false;
			}

		}
	}

	/**
	 * Circle mode needs the flag on and a drawable that is not a StateListDrawable. State-based
	 * drawables keep ImageView's own drawing.
	 */
	private boolean shouldDrawCircle() {
		if (!drawCircleImage)
			return false;

		Drawable drawable = getDrawable();
		if (drawable == null || drawable instanceof StateListDrawable)
			return false;

		return true;
	}

	private void updateShader() {
		if (!ready) {
			setupPending = true;
			return;
		}

		if (bitmap == null) {
			return;
		}

		// CLAMP repeats the edge pixels, so the 2x2 fallback bitmap stretches to fill the whole
		// circle.
		shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);

		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);

		borderPaint.setStyle(Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		// borderRect is the view bounds minus padding. The ring radius subtracts the stroke width
		// so that a stroke centered on it stays inside borderRect. For example, a 100px square
		// with a 10px border gives borderRadius 45, whose stroke spans 40 to 50.
		borderRect.set(getPaddingLeft(), getPaddingTop(), getWidth()
				- getPaddingRight(), getHeight() - getPaddingBottom());
		borderRadius = Math.min(borderRect.height() - borderWidth, borderRect
				.width() - borderWidth) / 2.0f;
		// The image sits inside the ring, inset by the full border width on every side.
		imageRect.set(borderRect.left + borderWidth, borderRect.top
				+ borderWidth, borderRect.right - borderWidth, borderRect.bottom
				- borderWidth);
		imageRadius = Math.min(imageRect.height(), imageRect.width()) / 2.0f;

		updateMatrix();
		invalidate();
	}

	/**
	 * Maps the bitmap into imageRect, either like FIT_CENTER (the whole bitmap is visible) or
	 * CENTER_CROP (the rect is fully covered). Comparing bitmapWidth*rectHeight with
	 * rectWidth*bitmapHeight tests, without dividing, whether the bitmap's aspect is wider than
	 * the rect's. For a 200x100 bitmap in a 100x100 rect, CENTER_CROP scales by 1 and shifts dx by
	 * -50 to crop the sides. FIT_CENTER scales by 0.5 and shifts dy by 25 to center the 50px-tall
	 * result.
	 */
	private void updateMatrix() {
		float scale;
		float dx;
		float dy;

		// Resets to identity, so scale and translation don't build up over repeated calls.
		shaderMatrix.set(null);

		if (getScaleType() == ScaleType.CENTER_CROP) {
			if (bitmapWidth * imageRect.height() > imageRect.width()
					* bitmapHeight) {
				scale = imageRect.height() / (float) bitmapHeight;
				dx = getPaddingLeft()
						+ (imageRect.width() - bitmapWidth * scale) * 0.5f;
				dy = getPaddingTop();
			} else {
				scale = imageRect.width() / (float) bitmapWidth;
				dx = getPaddingLeft();
				dy = getPaddingTop()
						+ (imageRect.height() - bitmapHeight * scale) * 0.5f;
			}
		} else {
			if (bitmapWidth * imageRect.height() > imageRect.width()
					* bitmapHeight) {
				scale = imageRect.width() / (float) bitmapWidth;
				dx = getPaddingLeft();
				dy = getPaddingTop()
						+ (imageRect.height() - bitmapHeight * scale) * 0.5f;
			} else {
				scale = imageRect.height() / (float) bitmapHeight;
				dx = getPaddingLeft()
						+ (imageRect.width() - bitmapWidth * scale) * 0.5f;
				dy = getPaddingTop();
			}
		}

		// The offsets are rounded to whole pixels, then moved by the border width, because
		// imageRect starts that far inside the padded area.
		dx = (int) (dx + 0.5f);
		dy = (int) (dy + 0.5f);

		dx += borderWidth;
		dy += borderWidth;

		centerX = imageRect.left + imageRect.width() / 2;
		centerY = imageRect.top + imageRect.height() / 2;

		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);

		// shader must already exist here; updateMatrix is only called from updateShader, after the
		// shader is created.
		shader.setLocalMatrix(shaderMatrix);
	}

	@Override
	public void draw(Canvas canvas) {
		// draw, not onDraw, is overridden, so in circle mode the whole ImageView drawing pass is
		// replaced by the two circles.
		if (!shouldDrawCircle()) {
			super.draw(canvas);
		}else {
			boolean failed = false;
			// isImageRecycled, reloadIfRecycled and afterDraw come from RecyclingImageView. When
			// the image is reported recycled, nothing is painted this frame and afterDraw is told
			// the draw failed.
			if (isImageRecycled()) {
				failed = true;
				reloadIfRecycled();
			} else {
				canvas.drawCircle(centerX, centerY, imageRadius, imagePaint);
				if (borderWidth != 0) {
					canvas.drawCircle(centerX, centerY, borderRadius, borderPaint);
				}
			}
			afterDraw(canvas, !failed);
		}

	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The layout size feeds borderRect, so the circle geometry is rebuilt whenever the view is
		// resized.
		super.onSizeChanged(w, h, oldw, oldh);

		if (shouldDrawCircle()) {
			updateShader();
		}

	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		// Only true is rejected. false is accepted but not passed on to the superclass.
		if (adjustViewBounds) {
			throw new IllegalArgumentException(
					"adjustViewBounds not supported.");
		}
	}

	/**
	 * Set the color of the circle's border
	 * 
	 * @param borderColor
	 *            new color
	 */
	public void setBorderColor(int borderColor) {
		// Only the paint color changes, so a repaint is enough and no geometry is rebuilt.
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	/**
	 * Set the border width size of the circle image.
	 * 
	 * @param borderWidth
	 *            new border width in pixels
	 */
	public void setBorderWidth(int borderWidth) {
		// The width changes both radii and imageRect, so the shader setup is rerun rather than
		// just repainting.
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;

		if (shouldDrawCircle()) {
			updateShader();
		}
	}

	/**
	 * Set to draw circle image; default is true
	 * 
	 * @param drawCircleImage
	 *            true to draw circle image otherwise false
	 */
	public void setDrawCircleImage(boolean drawCircleImage) {
		// Only stores the flag. shouldDrawCircle reads it on later draws and image changes.
		this.drawCircleImage = drawCircleImage;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The superclass stores the image first, because shouldDrawCircle inspects getDrawable().
		super.setImageBitmap(bm);

		if (shouldDrawCircle()) {
			bitmap = bm;
			updateShader();
		}

	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (shouldDrawCircle()) {
			bitmap = toBitmap(drawable);
			updateShader();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (shouldDrawCircle()) {
			bitmap = toBitmap(getDrawable());
			updateShader();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (shouldDrawCircle()) {
			bitmap = toBitmap(getDrawable());
			updateShader();
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Only the two modes that updateMatrix implements are allowed; any other type throws.
		if (scaleType == ScaleType.FIT_CENTER
				|| scaleType == ScaleType.CENTER_CROP) {
			super.setScaleType(scaleType);
		} else {
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", scaleType));
		}
	}
}
