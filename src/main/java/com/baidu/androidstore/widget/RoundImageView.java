/*
 * Shows its image clipped to a rectangle with selectively rounded corners, painting through a
 * BitmapShader instead of drawing the drawable itself. Each image setter converts the current
 * drawable with toBitmap, and updateShader builds the shader, recomputes the padded target
 * rectangle and a center-crop matrix; onSizeChanged and setCornersRadius run it again. draw fills
 * the rectangle with that shader and squares off corners not selected in the corners bitmask. A
 * null drawable, a StateListDrawable, or drawRoundImage set to false falls back to normal
 * ImageView drawing.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.nostra13.universalimageloader.view.RecyclingBitmapDrawable;

public class RoundImageView extends RecyclingImageView {
	private static final String TAG = RoundImageView.class.getSimpleName();
	private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	/**
	 * Source for the shader, set by the image setters or init; it is null when toBitmap returns
	 * null.
	 */
	private Bitmap bitmap;
	private int bitmapHeight;
	private int bitmapWidth;
	/**
	 * Bitmask of rounded corners: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right; 15
	 * rounds all four and 0 rounds none.
	 */
	private int corners;
	private float cornersRadius;
	private boolean drawRoundImage;
	/**
	 * Set in init; until then updateShader only marks pendingSetup and does not touch paint or
	 * roundRect.
	 */
	private boolean initialized;
	private final Paint paint;
	private boolean pendingSetup;
	/**
	 * Target area in view coordinates: the view bounds minus padding, refreshed by updateShader.
	 */
	private final RectF roundRect;
	private BitmapShader shader;
	private final Matrix matrix = new Matrix();;

	/**
	 * This constructor leaves cornersRadius at 0, so corners stay square until setCornersRadius is
	 * called.
	 */
	public RoundImageView(Context context) {
		super(context);
		this.drawRoundImage = true;
		this.corners = 15;
		this.paint = new Paint();
		this.roundRect = new RectF();
		init();
	}
	
	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// These assignments run after super returns, so while the superclass constructor runs,
		// drawRoundImage is still false and any image it sets skips the shader path; init then
		// catches that drawable up.
		this.drawRoundImage = true;
		this.corners = 15;
		this.paint = new Paint();
		this.roundRect = new RectF();
		
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RoundImageView, defStyle, 0);
		// Radius defaults to 10 pixels when the attribute is absent.
		this.cornersRadius = a.getDimensionPixelSize(Styleable.RoundImageView_corners_radius, 10);
		a.recycle();
		init();
	}

	/**
	 * Returns null for a null drawable or when memory runs out. A BitmapDrawable yields its own
	 * bitmap, and a ColorDrawable or a drawable without intrinsic size is painted into a 2x2
	 * bitmap, which is enough for a solid color once scaled.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable instanceof RecyclingBitmapDrawable) {
			return ((RecyclingBitmapDrawable) drawable).getBitmap();
		}
		try {
			Bitmap result;
			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
					|| drawable.getIntrinsicHeight() <= 0) {
				result = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
			} else {
				result = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
						BITMAP_CONFIG);
			}
			Canvas canvas = new Canvas(result);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return result;
		} catch (OutOfMemoryError e) {
			// no bitmap when out of memory
		}
		return null;
	}

	private void init() {
		// Calls super directly because the overridden setScaleType only validates and does not
		// apply the type.
		super.setScaleType(DEFAULT_SCALE_TYPE);
		this.initialized = true;
		// Builds the shader for a drawable that was set before initialized was set.
		if (hasRoundableDrawable()) {
			// Keeps a bitmap that was already supplied; otherwise converts the drawable the
			// superclass holds.
			if (this.bitmap == null) {
				this.bitmap = toBitmap(getDrawable());
			}
			updateShader();
			this.pendingSetup = false;
		}
	}

	private void drawCorners(Canvas canvas) {
		// With no rounded corners the shader simply fills the rectangle.
		if (this.corners == 0) {
			canvas.drawRect(this.roundRect, this.paint);
		} else {
			canvas.drawRoundRect(this.roundRect, this.cornersRadius, this.cornersRadius, this.paint);
			if (this.corners == 15) {
				return;
			}
			int paddingLeft = getPaddingLeft();
			int paddingTop = getPaddingTop();
			// corners that are not rounded get a square drawn over them
			int squareCorners = this.corners ^ 0xF;
			if ((squareCorners & 0x1) != 0) {
				canvas.drawRect(paddingLeft, paddingTop, paddingLeft + this.cornersRadius, paddingTop + this.cornersRadius, this.paint);
			}
			if ((squareCorners & 0x2) != 0) {
				canvas.drawRect(this.roundRect.right - this.cornersRadius, paddingTop, this.roundRect.right, paddingTop
						+ this.cornersRadius, this.paint);
			}
			if ((squareCorners & 0x4) != 0) {
				canvas.drawRect(paddingLeft, this.roundRect.bottom - this.cornersRadius, paddingLeft + this.cornersRadius,
						this.roundRect.bottom, this.paint);
			}
			if ((squareCorners & 0x8) != 0) {
				canvas.drawRect(this.roundRect.right - this.cornersRadius, this.roundRect.bottom - this.cornersRadius,
						this.roundRect.right, this.roundRect.bottom, this.paint);
			}
		}
	}

	/**
	 * True only when rounding is on and a drawable other than a StateListDrawable is present; each
	 * rounding path checks this first.
	 */
	private boolean hasRoundableDrawable() {
		if (this.drawRoundImage) {
			Drawable drawable = getDrawable();
			if ((drawable != null) && (!(drawable instanceof StateListDrawable))) {
				return true;
			}
		}
		return false;
	}

	private void updateShader() {
		if (!this.initialized) {
			this.pendingSetup = true;
		} else if (this.bitmap != null) {
			// CLAMP matters only at the edges; the center-crop matrix scales the bitmap to cover
			// roundRect.
			this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			this.paint.setAntiAlias(true);
			this.paint.setShader(this.shader);
			this.bitmapHeight = this.bitmap.getHeight();
			this.bitmapWidth = this.bitmap.getWidth();
			// Uses the current size; before the first layout, width and height are 0, so
			// onSizeChanged repeats this with real bounds.
			this.roundRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
			updateMatrix();
			invalidate();
		}
	}

	private void updateMatrix() {
		// Resets to identity so each call starts fresh instead of composing with the previous
		// scale.
		this.matrix.set(null);
		float scale = 0.0F;
		float dx = 0.0F;
		float dy = 0.0F;
		// Cross-multiplied aspect test: it is true when the bitmap is relatively wider than the
		// rectangle, so height sets the scale and width is cropped. For example, a 200x100 bitmap
		// in a 100x100 rect gives 20000 > 10000, scale 1.0 and offsetX (100 - 200) * 0.5 = -50,
		// which centers the overflow.
		if (this.bitmapWidth * this.roundRect.height() > this.roundRect.width() * this.bitmapHeight) {
			scale = this.roundRect.height() / this.bitmapHeight;
			float offsetX = (this.roundRect.width() - scale * this.bitmapWidth) * 0.5F;
			dx = offsetX + getPaddingLeft();
			dy = getPaddingTop();
		} else {
			scale = this.roundRect.width() / this.bitmapWidth;
			dx = getPaddingLeft();
			float offsetY = (this.roundRect.height() - scale * this.bitmapHeight) * 0.5F;
			dy = offsetY + getPaddingTop();
		}
		// Adds 0.5 before the int cast to snap the translation to whole pixels.
		int translateX = (int) (dx + 0.5F);
		int translateY = (int) (dy + 0.5F);
		// Scales first, then translates, so the offset is in view pixels rather than bitmap
		// pixels.
		this.matrix.setScale(scale, scale);
		this.matrix.postTranslate(translateX, translateY);
		this.shader.setLocalMatrix(this.matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		// The rounded path replaces super.draw entirely, so ImageView draws neither the background
		// nor the drawable here.
		if (hasRoundableDrawable()) {
			boolean cornersDrawn = true;
			// When the superclass reports the image recycled, nothing is painted this frame and
			// reloadIfRecycled is called; afterDraw is told whether corners were drawn.
			if (isImageRecycled()) {
				cornersDrawn = false;
				reloadIfRecycled();
			} else {
				drawCorners(canvas);
			}
			afterDraw(canvas, cornersDrawn);
		} else {
			super.draw(canvas);
		}
	}

	@Override
	public ImageView.ScaleType getScaleType() {
		// Reports CENTER_CROP whatever type the superclass holds.
		return DEFAULT_SCALE_TYPE;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (hasRoundableDrawable()) {
			updateShader();
		}
	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		if (adjustViewBounds) {
			throw new IllegalArgumentException("adjustViewBounds not supported.");
		}
	}

	public void setCorners(int corners) {
		// Only stored; it takes effect on the next draw.
		this.corners = corners;
	}

	public void setCornersRadius(int radius) {
		this.cornersRadius = radius;
		if (hasRoundableDrawable()) {
			updateShader();
		}
	}

	public void setDrawRoundImage(boolean drawRoundImage) {
		// hasRoundableDrawable reads this, so turning it off makes draw fall back to ImageView
		// from the next frame.
		this.drawRoundImage = drawRoundImage;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Calls super first so getDrawable reflects the new image before hasRoundableDrawable
		// checks it.
		super.setImageBitmap(bitmap);
		if (hasRoundableDrawable()) {
			// Uses the given bitmap directly rather than converting the drawable.
			this.bitmap = bitmap;
			updateShader();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (hasRoundableDrawable()) {
			this.bitmap = toBitmap(drawable);
			updateShader();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (hasRoundableDrawable()) {
			this.bitmap = toBitmap(getDrawable());
			updateShader();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (hasRoundableDrawable()) {
			this.bitmap = toBitmap(getDrawable());
			updateShader();
		}
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		// Setting CENTER_CROP is accepted but does nothing, since init already applied it.
		if (scaleType != DEFAULT_SCALE_TYPE) {
			throw new IllegalArgumentException(StringFormatter.format("ScaleType %s not supported.", scaleType));
		}
	}
}
