/*
 * Base for operation dialogs whose body a subclass supplies through inflateContent. tryShow
 * optionally delays by info.timestamp milliseconds on the main handler, then prepareAndShow checks
 * canShow, builds the window and shows it, or calls onShowFailed. buildLayout wraps the content in
 * a root frame, adds a close button when info.showable is set, and forwards the show, dismiss and
 * cancel events to the listener as onShow, onDismiss and onDetach. show and dismiss add and remove
 * the dialog from the context when it is a DialogRegistry.
 */
package com.baidu.androidstore.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.updatedialog.DialogRegistry;
import com.baidu.androidstore.utils.UiUtils2;

public abstract class BaseDialog extends Dialog implements
		View.OnClickListener, DialogController {

	protected OperationDialogInfo info;
	protected Context context;
	protected OperationDialogCallback listener;

	private FrameLayout contentContainer;
	private ImageView closeButton;

	public BaseDialog(Context context, OperationDialogInfo info) {
		super(context);
		this.context = context;
		this.info = info;
	}

	/**
	 * The params object passed here is the one later used to add the container to the root, so a
	 * subclass that changes it (such as its height) changes the container's own layout.
	 */
	protected abstract void inflateContent(FrameLayout container,
			FrameLayout.LayoutParams params);

	@Override
	public void setListener(OperationDialogCallback listener) {
		this.listener = listener;
	}

	@Override
	public boolean tryShow() {
		// Returns true once the show is scheduled, even if canShow fails later; that case only
		// reaches onShowFailed.
		if (info == null) {
			return false;
		}

		if (info.timestamp > 0) {
			UiUtils2.getMainHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					prepareAndShow();
				}
			}, info.timestamp);
		} else {
			prepareAndShow();
		}

		return true;
	}

	/**
	 * Must run before show: the Android window only accepts requestFeature before content is set,
	 * which is why the no-title request comes before setContentView.
	 */
	protected void buildLayout() {
		// request for no title
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.argb(256, 0, 0, 0)));
		// Shrinks any title view that survives the no-title request to zero height.
		View titleView = findViewById(android.R.id.title);
		if (titleView != null) {
			ViewGroup.LayoutParams lp = titleView.getLayoutParams();
			if (lp != null) {
				lp.height = 0;
				titleView.requestLayout();
			}
		}

		FrameLayout result = new FrameLayout(context);

		contentContainer = new FrameLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		// A showable dialog gets 12 dp padding on its content and a 36 dp close button in the
		// top-right corner, laid over that padding.
		if (info.showable) {
			int padding = UiUtils2.dpToPx(12.0F);
			contentContainer.setPadding(padding, padding, padding, padding);
		}
		inflateContent(contentContainer, lp);
		result.addView(contentContainer, lp);

		if (info.showable) {
			closeButton = new ImageView(context);
			closeButton.setImageResource(R.drawable.btn_close_round);
			int w = UiUtils2.dpToPx(36.0F);
			FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(w,
					w);
			closeLp.gravity = Gravity.TOP | Gravity.RIGHT;
			closeButton.setOnClickListener(this);
			result.addView(closeButton, closeLp);
		}

		setContentView(result,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// cancel
		if (info != null) {
			// noncancel turns off cancelling, so back or an outside tap won't close the dialog.
			setCancelable(!info.noncancel);
		}
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss(BaseDialog.this, info);
				}
			}
		});
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				if (listener != null) {
					listener.onShow(BaseDialog.this, info);
				}
			}
		});
		// A cancel is reported as onDetach; the platform dismisses after a cancel, so onDismiss
		// follows it.
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onDetach(BaseDialog.this, info);
				}
			}
		});
	}

	protected void prepareAndShow() {
		if (canShow()) {
			buildLayout();
			showDialog();
		} else {
			onShowFailed();
		}
	}

	protected void showDialog() {
		show();
	}

	/**
	 * Removes the dialog from the registry after the window is dismissed, so the registry can let
	 * another dialog show.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (context instanceof DialogRegistry) {
			((DialogRegistry) context).remove(this);
		}
	}

	/**
	 * Hook for subclasses; it runs when canShow fails and, in ImageDialog, when the image can't be
	 * loaded.
	 */
	protected void onShowFailed() {
		// nothing to do
	}

	/**
	 * Can show current dialog
	 */
	public boolean canShow() {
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
	public void onClick(View v) {
		// Only the close button is handled here; subclasses add their own click targets and call
		// this first.
		if (v == closeButton) {
			dismiss();
		}
	}

	/**
	 * Registers before super.show so the registry already lists the dialog when onShow fires.
	 */
	@Override
	public void show() {
		if (context instanceof DialogRegistry) {
			((DialogRegistry) context).add(this);
		}
		super.show();
	}
}
