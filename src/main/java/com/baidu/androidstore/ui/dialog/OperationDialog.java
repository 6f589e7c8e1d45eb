/*
 * Shows an operation notice in the store dialog style: a header, a list of feature lines and OK
 * and later buttons. tryShow checks canShow, builds the content, installs an onShow listener and
 * shows the dialog. The positive button reports onClick, the negative onCancel and the skip button
 * onAttach, while dismiss and cancel report onDismiss and onDetach. show and dismiss add and
 * remove the dialog from a DialogRegistry context. Without a listener, tryShow itself records the
 * show time in preferences and logs an action event.
 */
package com.baidu.androidstore.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.updatedialog.DialogRegistry;
import com.baidu.androidstore.utils.ExitKeyListener;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.PrefUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.AdjustRecyclingImageView;
import com.baidu.androidstore.widget.StoreDialog;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.DrawableLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingDrawable;

import java.util.List;

public class OperationDialog extends StoreDialog implements DialogController {

	private Context context;
	private View view;
	private ListView listView;
	Button skipButton;
	OperationDialogInfo info;
	OperationDialogCallback listener;

	public OperationDialog(Context context, OperationDialogInfo info) {
		super(context);
		this.context = context;
		this.info = info;
	}

	/**
	 * Called from tryShow on each show, after canShow() passes.
	 */
	private void buildContent() {
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.dialog_operation_features_layout,
				null);
		listView = (ListView) view.findViewById(R.id.operation_features_list);
		skipButton = (Button) view.findViewById(R.id.operation_skip_button);
		skipButton.setOnClickListener(skipClickListener);
		// init header
		View header;
		// With no image URL the default header is used; otherwise a header holding both a banner
		// and a default view is inflated.
		String imageUrl = info.getImageUrl(context);
		if (TextUtils.isEmpty(imageUrl)) {
			header = inflater.inflate(R.layout.dialog_operation_default_header,
					null);
		} else {
			header = inflater.inflate(R.layout.dialog_operation_header, null);
			final View bannerHeader = header
					.findViewById(R.id.dialog_op_banner_header);
			final View defaultHeader = header
					.findViewById(R.id.dialog_operation_default_header);
			// The default view is shown while the banner loads and is swapped out only in
			// onLoadingComplete; after a failed or cancelled load it stays. INVISIBLE keeps the
			// banner's space in the layout.
			defaultHeader.setVisibility(View.VISIBLE);
			bannerHeader.setVisibility(View.INVISIBLE);
			final AdjustRecyclingImageView bannerImage = (AdjustRecyclingImageView) bannerHeader;
			bannerImage.setAdjustMode(2);
			DisplayOptions options = DisplayOptions.builder().context(context)
					.build();
			bannerImage.setImageLoadingListener(new DrawableLoadingListener() {
				@Override
				public void onLoadingStarted(String url, View view) {
					// nothing to do
				}

				@Override
				public void onLoadingFailed(String url, View failedView,
						FailReason reason) {
					// nothing to do
				}

				@Override
				public void onLoadingComplete(String url, View view, RecyclingDrawable result) {
					defaultHeader.setVisibility(View.INVISIBLE);
					bannerHeader.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String url, View view) {
					// nothing to do
				}
			});
			bannerImage.setImageUrl(imageUrl, options);
		}
		setTitleView(header);
		List<? extends CharSequence> features = info.getFeatures(context);
		// A null feature list leaves the list with no adapter; otherwise the list gets one row per
		// feature and its height is fitted with the max and min dimensions from resources.
		if (features != null) {
			CharSequence[] items = features
					.toArray(new CharSequence[features.size()]);
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					context, R.layout.listview_dialog_feature_item,
					android.R.id.text1, items);
			listView.setAdapter(adapter);
			int maxHeight = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_features_max_height);
			int minHeight = context.getResources().getDimensionPixelSize(
					R.dimen.dialog_features_min_height);
			UiUtils2.fitListViewHeight(listView, maxHeight, minHeight);
		}
		skipButton.setVisibility(View.GONE);
		setCustomView(view);
		// onlyPsBt gives only the positive button; otherwise a negative button with the later text
		// is added.
		if (info.onlyPsBt) {
			// With noncancel no dialog-level click listener is set here; tryShow's onShow listener
			// puts View click listeners on the buttons instead.
			setButton(DialogInterface.BUTTON_POSITIVE,
					info.getOkButtonText(context),
					info.noncancel ? null : new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							notifyPositive();
						}
					});
		} else {
			setButton(DialogInterface.BUTTON_POSITIVE,
					info.getOkButtonText(context),
					info.noncancel ? null : new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							notifyPositive();
						}
					});
			setButton(DialogInterface.BUTTON_NEGATIVE,
					info.getLaterButtonText(context),
					info.noncancel ? null : new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							notifyNegative();
						}
					});
		}
		// A noncancel dialog can't be cancelled, and inside an Activity its key events go to an
		// ExitKeyListener for that Activity.
		if (info.noncancel) {
			setCancelable(false);
			if (context instanceof Activity) {
				setOnKeyListener(new ExitKeyListener((Activity) context, null));
			}
		}
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss(OperationDialog.this, info);
				}
			}
		});
		// Cancelling reports onDetach; the later dismiss then reports onDismiss through the
		// listener above.
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onDetach(OperationDialog.this, info);
				}
			}
		});
	}

	/**
	 * Positive maps to onClick, negative to onCancel and skip to onAttach; each does nothing
	 * without a listener.
	 */
	final void notifyPositive() {
		if (listener != null) {
			listener.onClick(OperationDialog.this, info);
		}
	}

	final void notifyNegative() {
		if (listener != null) {
			listener.onCancel(OperationDialog.this, info);
		}
	}

	final void notifySkip() {
		if (listener != null) {
			listener.onAttach(OperationDialog.this, info);
		}
	}

	@Override
	public void setListener(OperationDialogCallback listener) {
		this.listener = listener;
	}

	@Override
	public boolean tryShow() {
		if (!canShow()) {
			return false;
		}

		// Content is rebuilt on every tryShow, inflating fresh views and setting the listeners
		// again.
		buildContent();

		// The buttons are looked up here, after the dialog is shown, to attach the noncancel click
		// handlers.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (info.noncancel) {
					getButton(BUTTON_POSITIVE).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									notifyPositive();
								}
							});
					getButton(BUTTON_NEGATIVE).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									notifyNegative();
								}
							});
				}
				if (listener != null) {
					listener.onShow(OperationDialog.this, info);
				}
			}
		});

		// show
		if (context == null) {
			return false;
		}
		show();

		// A callback records the show time and event in its onShow; without one they are recorded here.
		if (listener == null) {
			// save to pref
			String key = "op_dialog_" + info.type;
			// The preference key is per type, e.g. type 2 writes the current time in milliseconds
			// under "op_dialog_2".
			String value = String.valueOf(System.currentTimeMillis());
			PrefUtils.putStringIfNotEmpty(context, key, value);

			// action data
			ActionDataManager.addInt(context, 68131281, info.type);
		}
		return true;
	}

	/**
	 * Fails first when info is missing or has no localized text; then the registry may veto; then
	 * OperationDialogHelper.shouldShow decides.
	 */
	public boolean canShow() {
		if (info == null || !info.hasLocalizedText(context)) {
			Logger.d("OperationDialogController",
					"not any available dialog info!");
			return false;
		}

		DialogRegistry registry = null;
		if (context instanceof DialogRegistry) {
			registry = (DialogRegistry) context;
			if (!registry.canShow(this)) {
				return false;
			}
		}

		return OperationDialogHelper.shouldShow(context, info);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (context instanceof DialogRegistry) {
			((DialogRegistry) context).remove(this);
		}
	}

	@Override
	public void show() {
		if (context instanceof DialogRegistry) {
			((DialogRegistry) context).add(this);
		}
		super.show();
	}

	/**
	 * Acts only on the skip button while the dialog is showing; onAttach is reported before
	 * dismiss, so the listener gets it before onDismiss.
	 */
	private View.OnClickListener skipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == skipButton) {
				if (isShowing()) {
					notifySkip();
					dismiss();
				}
			}
		}
	};
}
