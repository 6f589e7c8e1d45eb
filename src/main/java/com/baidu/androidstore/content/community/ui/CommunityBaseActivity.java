/*
 * Base activity for community screens. It registers a receiver for the new-post broadcast action
 * in onCreate, removes it in onDestroy, and passes each broadcast to the overridable onReceive
 * hook. It holds a loading dialog, a login prompt and a no-permission dialog for each instance;
 * each is built on first use and reused after that. Static helpers size a ListView to its full
 * content height, choose a language code, and return three shared image DisplayOptions that are
 * each built once. checkLogin shows the login prompt through setupMockPage when the user is not
 * logged in.
 */
package com.baidu.androidstore.content.community.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.loading.LoadingDialog;
import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.widget.StoreDialog;
import com.baidu.androidstore.widget.StoreDialogBuilder;
import com.nostra13.universalimageloader.core.DisplayOptions;

/**
 * 社区中Activity的基类，负责弹出等待框和注册广播
 */
public abstract class CommunityBaseActivity extends BaseNavigationActivity {

	/**
	 * Created by the first showLoading call and reused after that; until then dismissLoading does
	 * nothing.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Built once by setupMockPage; both of its button listeners dismiss it through this field.
	 */
	StoreDialog loginDialog;

	/**
	 * 显示没有权限Dialog
	 */
	StoreDialog permissionDialog;

	/**
	 * volatile is needed for the double-checked locking in the getters, so a thread that skips the
	 * lock still sees the fully assigned instance.
	 */
	private static volatile DisplayOptions pictureLoadingOptions;

	private static volatile DisplayOptions pictureUnseeOptions;

	private static volatile DisplayOptions avatarOptions;

	/**
	 * Only forwards to the instance hook, so subclasses override onReceive and never deal with
	 * registering the receiver.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CommunityBaseActivity.this.onReceive(context, intent);
		}
	};

	/**
	 * 根据listview的adapter确定listview的高度
	 * 
	 * @param listView
	 *            listview的对象
	 * @param paddingId
	 *            父view的padding
	 */
	public static int setListViewHeight(ListView listView, Context context,
			int paddingId) {
		// Returns 0 and leaves the layout params alone when there is no adapter.
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		int height = 0;
		if (listAdapter != null) {
			// Items are measured at the screen width less the parent's padding on both sides; for
			// example a padding of 16px gives AppConfig.startIndex minus 32. If paddingId is 0 or
			// below, nothing is subtracted.
			int resultWidth = AppConfig.startIndex
					- (paddingId > 0 ? context.getResources()
							.getDimensionPixelSize(paddingId) * 2 : 0);
			for (int i = 0; i < listAdapter.getCount(); i++) {
				// A null convertView makes the adapter build a new view for each item, so all rows
				// are measured, not only the visible ones.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(View.MeasureSpec.makeMeasureSpec(resultWidth,
						View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
				totalHeight += listItem.getMeasuredHeight();
			}
			android.view.ViewGroup.LayoutParams params = listView
					.getLayoutParams();
			// Adds one divider between each pair of rows; for example 3 rows of 100px with 2px
			// dividers give 300 + 2*2 = 304. Math.max keeps an empty adapter at 0 instead of one
			// negative divider.
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
			height = params.height;
		}
		return height;
	}

	public static String getLanguage(Context context) {
		String language = LocaleManager.getCountryCode(context);
		// TextUtils.isEmpty covers both null and "", so either result falls back to "en".
		if (TextUtils.isEmpty(language)) {
			language = "en";
		}
		return language;
	}

	public static DisplayOptions getLoadingOptions() {
		// The first check skips the lock once the options exist. The second check, inside the
		// lock, stops two threads from both building them. The same drawable is used for loading,
		// an empty URI and a failed load.
		if (pictureLoadingOptions == null) {
			synchronized (CommunityBaseActivity.class) {
				if (pictureLoadingOptions == null) {
					pictureLoadingOptions = new DisplayOptions.Builder().cacheInMemory()
							.showImageOnLoading(R.drawable.community_pic_loading)
							.showImageForEmptyUri(R.drawable.community_pic_loading)
							.showImageOnFail(R.drawable.community_pic_loading).build();
				}
			}
		}
		return pictureLoadingOptions;
	}

	/**
	 * Same lazy pattern as getLoadingOptions, with the placeholder for pictures that cannot be
	 * viewed.
	 */
	public static DisplayOptions getUnseeOptions() {
		if (pictureUnseeOptions == null) {
			synchronized (CommunityBaseActivity.class) {
				if (pictureUnseeOptions == null) {
					pictureUnseeOptions = new DisplayOptions.Builder().cacheInMemory()
							.showImageOnLoading(R.drawable.community_pic_unsee)
							.showImageForEmptyUri(R.drawable.community_pic_unsee)
							.showImageOnFail(R.drawable.community_pic_unsee).build();
				}
			}
		}
		return pictureUnseeOptions;
	}

	/**
	 * Same lazy pattern, with the default avatar as every placeholder.
	 */
	public static DisplayOptions getAvatarDisplayOptions() {
		if (avatarOptions == null) {
			synchronized (CommunityBaseActivity.class) {
				if (avatarOptions == null) {
					avatarOptions = new DisplayOptions.Builder().cacheInMemory()
							.showImageOnLoading(R.drawable.community_avatar_default)
							.showImageForEmptyUri(R.drawable.community_avatar_default)
							.showImageOnFail(R.drawable.community_avatar_default).build();
				}
			}
		}
		return avatarOptions;
	}

	private void registerPostReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baidu.androidstore.newpost");
		// Paired with unregisterReceiver in onDestroy; a receiver registered here and never
		// unregistered would leak with the activity.
		registerReceiver(receiver, filter);
	}

	/**
	 * 接受到广播时会调用此方法，子类可以重写该方法处理相关事件
	 * 
	 * @param context
	 *            ContextWrapper的上下文
	 * @param intent
	 *            接收到的广播
	 */
	protected void onReceive(Context context, Intent intent) {
	}

	/**
	 * 弹出等待的loading对话框
	 * 
	 * @param message
	 *            等待对话框的提示文字
	 */
	protected void showLoading(String message) {
		// The layout is inflated only once; later calls just swap the message and start the
		// loading again.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.bindView(layoutInflater.inflate(R.layout.community_loading_dialog, null));
		}
		loadingDialog.setMessage(message);
		loadingDialog.startLoading();
	}

	/**
	 * 检查用户是否已经登陆，如果没有登陆则弹出登陆提示框
	 * 
	 * @return true:已登录 false:未登录
	 */
	protected boolean checkLogin() {
		// When the user is not logged in, shows the login prompt and returns false, so callers can
		// stop the action they guarded.
		if (!UserManager.getInstance().checkLoginState()) {
			setupMockPage();
			return false;
		} else {
			return true;
		}
	}

	public void setupMockPage() {
		// The dialog and its listeners are built only on the first call. The OK button dismisses
		// the prompt and then starts the login page in a new task.
		if (loginDialog == null) {
			StoreDialogBuilder builder = new StoreDialogBuilder(this);
			builder.setMessage(R.string.login_dialog_message)
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (loginDialog != null) {
										loginDialog.dismiss();
									}
								}
							})
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (loginDialog != null) {
										loginDialog.dismiss();
									}
									UserManager.login(
											CommunityBaseActivity.this,
											StartPage.START_LOGIN_PAGE,
											Intent.FLAG_ACTIVITY_NEW_TASK);
								}
							});
			loginDialog = builder.create();
		}
		// Skipping show() while the prompt is already visible keeps repeated checkLogin calls from
		// stacking it.
		if (!loginDialog.isShowing())
			loginDialog.show();
	}

	/**
	 * 显示无权限继续操作
	 */
	public void showPermissionDialog() {
		// Same build-once, show-if-hidden pattern as setupMockPage, with a single OK button that
		// only dismisses.
		if (permissionDialog == null) {
			StoreDialogBuilder builder = new StoreDialogBuilder(this);
			builder.setMessage(R.string.no_permission_dialog_message)
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (permissionDialog != null) {
										permissionDialog.dismiss();
									}
								}
							});
			permissionDialog = builder.create();
		}
		if (!permissionDialog.isShowing())
			permissionDialog.show();
	}

	/**
	 * 关闭弹出的loading对话框
	 */
	protected void dismissLoading() {
		// The isShowing check makes this safe to call whether or not showLoading ever ran.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismissLoading();
		}
	}

	protected int getStatusBarHeight() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The visible display frame starts below the status bar, so its top edge equals the status
		// bar height.
		return rect.top;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once per onCreate, which matches the single unregister in onDestroy.
		registerPostReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
