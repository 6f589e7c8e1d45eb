/*
 * Shows an operation dialog as a separate Activity rather than a window. create builds the object,
 * tags it with its info's hash code and parks it in a static pending map. tryShow waits
 * info.timestamp milliseconds, checks canShow, then starts the Activity for the info type with the
 * tag as an extra. An Activity started that way can call restoreFromActivity to take the instance
 * back out of the map and attach itself, which fires onShow. detach fires onDismiss and drops the
 * dialog from the context's registry.
 */
package com.baidu.androidstore.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.jump.JumpInfo;
import com.baidu.androidstore.ui.updatedialog.DialogRegistry;
import com.baidu.androidstore.user.invite.CodeInvitedActivity;
import com.baidu.androidstore.user.invite.InvitingCodeActivity;
import com.baidu.androidstore.utils.DialogHolder;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.HashMap;

/**
 * Activity 形式展示的 Dialog
 */
public class ActivityDialog implements DialogController {

	/**
	 * Holds dialogs between create and the moment their Activity attaches, keyed by tag. Entries
	 * leave through takePending or unregister, so a dialog whose launch succeeds stays here until
	 * an Activity claims it.
	 */
	private static HashMap<String, DialogHolder<ActivityDialog>> pendingDialogs = new HashMap<String, DialogHolder<ActivityDialog>>();

	private Context context;
	private OperationDialogInfo info;
	private String tag;
	protected OperationDialogCallback listener;
	private boolean launched;
	private Activity activity;

	private ActivityDialog(Context context, OperationDialogInfo info) {
		this.context = context;
		this.info = info;
		// The tag is the decimal hashCode of info, so info must be non-null here or this throws;
		// two dialogs built on the same info object get the same tag, and the later register
		// replaces the earlier entry.
		this.tag = generateTag();
		// Every activity dialog is delayed 1500 ms in tryShow, overwriting the timestamp on the
		// shared info object.
		this.info.timestamp = 1500;
	}

	/**
	 * Returns null when the activity is null, its intent lacks the tag extra, no entry matches, or
	 * the entry has no info. takePending removes the entry, so a second call with the same tag
	 * gets null.
	 */
	public static ActivityDialog restoreFromActivity(Activity activity) {
		ActivityDialog dialog = null;
		if (activity != null) {
			String tag = activity.getIntent().getStringExtra("extra_mock_tag");
			dialog = takePending(tag);
			if (dialog == null || dialog.getInfo() == null) {
				dialog = null;
			} else {
				// Attaching fires the listener's onShow, so the show callback comes when the
				// Activity claims the dialog, not when it is launched.
				dialog.attachActivity(activity);
			}
		}
		return dialog;
	}

	public static ActivityDialog create(Context context, OperationDialogInfo info) {
		ActivityDialog dialog = new ActivityDialog(context, info);
		register(dialog);
		return dialog;
	}

	/**
	 * Ignores a null dialog or an empty tag; otherwise wraps the dialog in a new holder and
	 * overwrites any entry under the same tag.
	 */
	public static void register(ActivityDialog dialog) {
		if (dialog == null || TextUtils.isEmpty(dialog.getTag())) {
			return;
		}
		DialogHolder<ActivityDialog> holder = new DialogHolder<ActivityDialog>();
		holder.set(dialog);
		pendingDialogs.put(dialog.getTag(), holder);
	}

	/**
	 * Removes and returns in one step, so each pending dialog can be taken at most once.
	 */
	public static ActivityDialog takePending(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return null;
		}
		DialogHolder<ActivityDialog> holder = pendingDialogs.remove(tag);
		return holder == null ? null : holder.get();
	}

	/**
	 * Passes the dialog's own activity field on; detachActivity then fires onDismiss, removes the
	 * dialog from a DialogRegistry context and clears the activity.
	 */
	public static void detach(ActivityDialog dialog) {
		if (dialog == null) {
			return;
		}
		dialog.detachActivity(dialog.activity);
	}

	private void attachActivity(Activity activity) {
		this.activity = activity;
		// launched was set true at launch; from here on isShowing depends only on whether the
		// attached Activity is still alive.
		launched = false;
		if (listener != null) {
			listener.onShow(this, info);
		}
	}

	private void detachActivity(Activity activity) {
		if (listener != null) {
			listener.onDismiss(this, info);
		}
		if (context instanceof DialogRegistry) {
			((DialogRegistry) context).remove(this);
		}
		this.activity = null;
	}

	private String generateTag() {
		return String.valueOf(info.hashCode());
	}

	/**
	 * Type 6 opens InvitingCodeActivity, copying name and params into the title and web_url extras
	 * when data is a JumpInfo; type 7 opens CodeInvitedActivity; any other type gives null, which
	 * launchActivity treats as a failure.
	 */
	private Intent buildIntent() {
		Intent intent = null;
		if (info.type == 6) {
			intent = new Intent(context, InvitingCodeActivity.class);
			if (info.data instanceof JumpInfo) {
				JumpInfo jumpInfo = (JumpInfo) info.data;
				intent.putExtra("title", jumpInfo.name);
				intent.putExtra("web_url", jumpInfo.params);
			}
		} else if (info.type == 7) {
			intent = new Intent(context, CodeInvitedActivity.class);
		}
		return intent;
	}

	@Override
	public void setListener(OperationDialogCallback listener) {
		this.listener = listener;
	}

	@Override
	public boolean tryShow() {
		// Returns true once the launch is scheduled, even if canShow or the start fails later;
		// those outcomes only reach onLaunchFailed.
		if (info == null) {
			return false;
		}

		// timestamp is used as a delay in milliseconds; the constructor sets it to 1500, so by
		// default the launch runs 1.5 s later on the main thread.
		if (info.timestamp > 0) {
			UiUtils2.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showOrLaunch();
				}
			}, info.timestamp);
		} else {
			showOrLaunch();
		}

		return true;
	}

	public String getTag() {
		return tag;
	}

	public OperationDialogInfo getInfo() {
		return info;
	}

	/**
	 * The registry can veto first; only then is OperationDialogHelper.shouldShow consulted.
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
	public void dismiss() {
		if (activity != null) {
			activity.finish();
		}
	}

	protected void showOrLaunch() {
		if (canShow()) {
			launchActivity();
		} else {
			// Removing the pending entry keeps a dialog that will never launch from staying in the
			// static map.
			unregister();
			onLaunchFailed();
		}
	}

	protected void launchActivity() {
		Intent intent = buildIntent();
		if (intent == null) {
			unregister();
			onLaunchFailed();
		} else {
			// This extra is the key restoreFromActivity uses to find this instance from inside the
			// started Activity.
			intent.putExtra("extra_mock_tag", tag);
			try {
				IntentLauncher.startIntentSafely(context, intent);
				// Between this point and attachActivity, isShowing is true although no Activity is
				// attached yet, so DialogLauncher won't start another dialog in that window.
				launched = true;
				if (context instanceof DialogRegistry) {
					((DialogRegistry) context).add(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				unregister();
				onLaunchFailed();
			}
		}
	}

	protected void onLaunchFailed() {
		// nothing to do
	}

	/**
	 * Removes the entry only if it still holds this instance, so a newer dialog registered under
	 * the same tag is left in place.
	 */
	private void unregister() {
		DialogHolder<ActivityDialog> holder = pendingDialogs.get(tag);
		if (holder != null && holder.get() == this) {
			pendingDialogs.remove(tag);
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public boolean isShowing() {
		// True while a launch is in flight or while the attached Activity has not begun finishing.
		return launched || (activity != null && !activity.isFinishing());
	}
}
