/*
 * Full-window image dialog whose image URL is the description of the info's localized text.
 * prepareAndShow builds the layout, where inflateContent adds the image view, and then starts the
 * image load instead of showing at once. The dialog appears only when the load completes; an empty
 * URL, a failed load or a cancelled load calls onShowFailed instead. Tapping the content dismisses
 * the dialog and reports onClick to the listener.
 */
package com.baidu.androidstore.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.baidu.androidstore.ui.updatedialog.UpgradeInfo;

import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.UiUtils2;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.DrawableLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingDrawable;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class ImageDialog extends BaseDialog {

	private View contentView;
	private RecyclingImageView imageView;

	public ImageDialog(Context context, OperationDialogInfo info) {
		super(context, info);
	}

	private void loadImage() {
		UpgradeInfo dialogText = info.getLocalizedText(context);
		String url = dialogText.description;
		if (TextUtils.isEmpty(url)) {
			onShowFailed();
			return;
		}
		DisplayOptions options = DisplayOptions.builder().context(context)
				.build().cacheOnDisk(false);
		imageView.setImageLoadingListener(new DrawableLoadingListener() {
			@Override
			public void onLoadingStarted(String url, View view) {
			}

			@Override
			public void onLoadingFailed(String url, View view, FailReason reason) {
				onShowFailed();
			}

			@Override
			public void onLoadingComplete(String url, View view, RecyclingDrawable result) {
				showDialog();
			}

			@Override
			public void onLoadingCancelled(String url, View view) {
				onShowFailed();
			}
		});
		imageView.setImageUrl(url, options);
	}

	@Override
	protected void inflateContent(FrameLayout container,
			FrameLayout.LayoutParams params) {
		// The container itself is the click target, so a tap anywhere on the content, not only on
		// the image, counts as a click.
		contentView = container;
		contentView.setOnClickListener(this);

		int w = AppConfig.startIndex;
		// Setting the height on the shared params sizes both the image and the container
		// BaseDialog adds with those params.
		params.height = AppConfig.endIndex - UiUtils2.getStatusBarHeight(context);
		imageView = new RecyclingImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(w,
				params.height);
		container.addView(imageView, imageParams);
	}

	@Override
	protected void prepareAndShow() {
		if (canShow()) {
			buildLayout();
			loadImage();
		} else {
			onShowFailed();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super first handles the close button; a tap on the content then dismisses and, with a
		// listener, reports onClick.
		if (v == contentView) {
			dismiss();
			if (listener != null) {
				listener.onClick(this, info);
			}
		}
	}
}
