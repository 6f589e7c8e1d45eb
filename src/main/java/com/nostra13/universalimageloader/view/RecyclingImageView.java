package com.nostra13.universalimageloader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that keeps display counts on RecyclingDrawable drawables and reloads its url when the shown image is
 * found recycled.
 */
public class RecyclingImageView extends ImageView {

	com.nostra13.universalimageloader.core.listener.DrawableLoadingListener loadingListener;
	com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener;

	private DisplayOptions options;
	private String url;

	private Drawable currentDrawable;

	boolean loadedOnce = false;
	private boolean loadPending = false;
	private int reloadCount;
	private String displayName = "";

	boolean reloadBlocked;

	private LoadingListenerForwarder loadingForwarder;
	private ProgressListenerForwarder progressForwarder;

	public RecyclingImageView(Context context) {
		super(context);
		createForwarders();
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createForwarders();
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createForwarders();
	}
	
	private void createForwarders() {
		loadingForwarder = new LoadingListenerForwarder(this);
		progressForwarder = new ProgressListenerForwarder(this);
	}

	protected void afterDraw(Canvas canvas, boolean drawn) {
	}

	/**
	 * Recurses into LayerDrawable layers so every nested RecyclingDrawable is counted. Other
	 * drawables are ignored.
	 */
	public void setIsDisplayed(Drawable drawable, boolean displayed) {
		if (drawable instanceof RecyclingDrawable) {
			((RecyclingDrawable)drawable).setIsDisplayed(displayed);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			for (int i = 0, layerNum = layerDrawable.getNumberOfLayers(); i < layerNum; i++) {
				setIsDisplayed(layerDrawable.getDrawable(i), displayed);
			}
		}
	}
	
	public void setImageUrl(String url) {
		setImageUrl(url, DisplayOptions.builder());
	}

	public void setImageUrl(String url, DisplayOptions options) {
		this.url = url;
		this.options = options == null ? DisplayOptions.builder() : options;

		// With waitForSize set and no size yet, the load is deferred. onLayout or
		// setVisibility(VISIBLE) later replays it with the stored url and options.
		if (this.options.waitForSize && (getWidth() == 0 || getHeight() == 0)) {
			loadPending = true;
		} else {
			reloadBlocked = false;
			if (TextUtils.isEmpty(url)) {
				// An empty url is only logged and is still passed to the loader.
				Logger.log("RecyclingImageView", "setUrl url is null");
			}
			ImageLoader.getInstance().displayImage(url, this, this.options.toImageOptions(), loadingForwarder, progressForwarder);
		}
	}
	
	public void setApkIcon(String path) {
		this.setImageUrl("apk_file://" + path);
	}

	public void setPackageIcon(String packageName, DisplayOptions options) {
		this.setImageUrl("pkg://" + packageName, options);
	}
	
	public void setPackageIcon(String packageName) {
		this.setImageUrl("pkg://" + packageName);
	}

	public void setImageUrlDiskCached(String url) {
		setImageUrl(url, DisplayOptions.builder().context(getContext()));
	}

	@Override
	public void draw(Canvas canvas) {
		boolean drawn = true;
		// 图片已被回收时不绘制，并尝试重新加载
		if (isImageRecycled()) {
			drawn = false;
			reloadIfRecycled();
		}
		if (drawn) {
			super.draw(canvas);
		}
		// Always called, with drawn false when the image was recycled.
		afterDraw(canvas, drawn);
	}

	public void setImageUrlDiskCachedWhenSized(String url) {
		setImageUrl(url, DisplayOptions.builder().context(getContext()).waitForSize());
	}

	public void setImageUrlNoDiskCache(String url) {
		setImageUrl(url, DisplayOptions.builder().cacheOnDisk(false));
	}

	public void cancelLoad() {
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().cancelDisplayTask(this);
		}
	}

	@Override
	public Drawable getDrawable() {
		return currentDrawable;
	}

	public void reloadIfRecycled() {
		// Reloads only after a first successful load, when reloadBlocked is clear and a url is
		// stored. reloadCount counts the reloads.
		if (!loadedOnce || reloadBlocked || TextUtils.isEmpty(url)) {
			return;
		}
		if (isImageRecycled()) {
			reloadCount++;
			setImageUrl(url, options);
		}
	}

	public boolean isImageRecycled() {
		boolean recycled = false;
		Drawable drawable = getDrawable();
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap == null || bitmap.isRecycled()) {
					recycled = true;
				}
			} else {
				if (drawable instanceof RecyclingDrawable) {
					// A RecyclingDrawable counts as recycled when isValid() reports it invalid.
					recycled = !((RecyclingDrawable) getDrawable()).isValid();
				}
			}
		}
		return recycled;
	}

	public void useSoftwareLayer() {
		DeviceUtils.processView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the drawable first lowers its display count. The listeners are then cut off, new
		// forwarders wait for the next load, and the loader is told through cancelLoad().
		setImageDrawable(null);
		super.onDetachedFromWindow();
		loadingForwarder.release();
		progressForwarder.release();
		createForwarders();
		cancelLoad();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Replays a deferred load once the view has a nonzero size.
		if (loadPending && getHeight() > 0 && getWidth() > 0) {
			loadPending = false;
			setImageUrl(url, options);
		}
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable oldDrawable = getDrawable();
		// Setting the same drawable again is ignored, so its count is not raised twice, unless the
		// view has dropped it (setImageBitmap clears it, then sets its reused BitmapDrawable again).
		// The new count goes up before the old one goes down.
		if (oldDrawable != drawable || super.getDrawable() == null) {
			if (drawable instanceof RecyclingDrawable) {
				// The view draws the inner drawable, while getDrawable() returns the wrapper kept
				// in currentDrawable.
				super.setImageDrawable(((RecyclingDrawable)drawable).getImageDrawable());
			} else {
				super.setImageDrawable(drawable);
			}
			currentDrawable = drawable;
			setIsDisplayed(drawable, true);
			setIsDisplayed(oldDrawable, false);
		}
	}

	public void setImageLoadingListener(com.nostra13.universalimageloader.core.listener.DrawableLoadingListener imageLoadingListener) {
		this.loadingListener = imageLoadingListener;
	}

	public void setImageLoadingProgressListener(com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener imageLoadingProgressListener) {
		this.progressListener = imageLoadingProgressListener;
	}

	@Override
	public void setImageResource(int resId) {
		try {
			// Resource drawables skip display counting. A failed lookup is swallowed and leaves
			// the current drawable unchanged.
			Drawable drawable = getResources().getDrawable(resId);
			Drawable oldDrawable = currentDrawable;
			currentDrawable = drawable;
			super.setImageDrawable(drawable);
			setIsDisplayed(oldDrawable, false);
		} catch (Exception e) {
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		throw new UnsupportedOperationException("only support setImageDrawable and setImageResource");
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			if (loadPending) {
				loadPending = false;
				// setImageUrl(url, options) checks the size again and defers once more if it is still zero.
				setImageUrl(url, options);
			}
		}
	}
}
