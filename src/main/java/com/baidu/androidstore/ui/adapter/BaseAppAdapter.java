/*
 * Base for list adapters whose rows show an app download or install task. It turns a task's
 * AppState into a numeric code, a status string, and a button icon with label and colour, and it
 * finds the visible row bound to a given data object. Subclasses supply getItemView, and getView
 * always calls it with fastScroll false. The constructor keeps the context, list view and
 * AppListCallback for these helpers and reads the row padding once from resources.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.utils.UiUtils2;

import java.io.File;

public abstract class BaseAppAdapter extends BaseAdapter {
	public Context context;
	protected ListView listView;
	protected LayoutInflater inflater;
	public AppListCallback appManager;
	public ItemChangeListener itemListener;
	protected int itemPadding;

	public BaseAppAdapter(Context context, ListView listView,
                          AppListCallback appManager) {
		super();
		this.context = context;
		this.listView = listView;
		this.appManager = appManager;
		
		inflater = LayoutInflater.from(context);
		int dimensionPixelSize = this.context.getResources().getDimensionPixelSize(
				R.dimen.dimen_padding_general);
		itemPadding = dimensionPixelSize;
	}

	/**
	 * Returns false for a null task or an empty fileName. Otherwise it creates the parent folder
	 * if needed so its free space can be read, then compares that space with the bytes still to
	 * fetch. For example, totalBytes 10,000,000 and currentBytes 4,000,000 need 6,000,000, so
	 * 5,000,000 free gives true. Any exception, including a fileName with no parent folder, also
	 * gives true.
	 */
	private boolean isDiskSpaceInsufficient(AppDownloadTask task) {
		boolean hasNoSpace = false;
		if (task != null && !TextUtils.isEmpty(task.fileName)) {
			try {
				File file = new File(task.fileName);
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				long leftSpace = StorageUtil.getAvailableBytes(dir);
				long needSpace = task.totalBytes - task.currentBytes;
				hasNoSpace = (leftSpace < needSpace);
			} catch (Exception e) {
				hasNoSpace = true;
			}
		}
		return hasNoSpace;
	}

	/**
	 * Maps a state to a small code: active states give 0, PAUSED 1, FAILED 2, finished or
	 * not-installed states 3, INSTALLED 5 and update states 6. Anything else, such as INSTALLING,
	 * gives -1. appProgress is read only for the three states that share the app id check.
	 */
	protected int getStateCode(AppDownloadTask appProgress, AppState state) {
		int code = -1;
		switch (state) {
		case STARTUP:
		case WAITING:
		case DOWNLOADING:
		case RESUME:
			code = 0;
			break;
		case PAUSED:
			code = 1;
			break;
		case FINISH:
		case UNDOWNLOAD:
		case UNINSTALLED:
			// A task whose app id is "normal_url_download" gets 5, the same code as INSTALLED,
			// instead of 3.
			code = "normal_url_download".equals(appProgress.getAppId()) ? 5 : 3;
			break;
		case FAILED:
			code = 2;
			break;
		case INSTALLED:
			code = 5;
			break;
		case UPDATABLE:
		case UPDATETO:
			code = 6;
			break;
		default:
			break;
		}
		return code;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent, false);
	}

	public abstract View getItemView(int position, View convertView,
                                     ViewGroup parent, boolean fastScroll);

	/**
	 * Matches by identity on the R.id.app_main_item_view tag, not by equals. curItem is tried
	 * first; otherwise only the list's current child views are scanned, so data whose row is
	 * scrolled off screen yields null.
	 */
	public View findViewByTag(Object data, View curItem) {
		View res = null;
		Object itemData = null;
		if (curItem != null) {
			itemData = curItem.getTag(R.id.app_main_item_view);
		}
		if (itemData == data) {// 避免不重要的重复判断
			res = curItem;
		} else {
			int count = listView.getChildCount();
			for (int i = 0; i < count; i++) {
				curItem = listView.getChildAt(i);
				itemData = curItem.getTag(R.id.app_main_item_view);
				if (itemData != null && itemData == data) {
					res = curItem;
					break;
				}
			}
		}
		return res;
	}
	
	protected String getStateText(AppDownloadTask task) {
		String res = "";
		AppState state = task.getState();
		long current = task.downloadedBytes;
		switch (state) {
		case WAITING:
			res = context.getString(R.string.app_state_waiting);
			break;
		case DOWNLOADING:
            res = UiUtils2.formatSpeed(current, false);
			break;
		case RESUME:
			res = context.getString(R.string.app_state_resuming);
			break;
		case PAUSED:
			res = context.getString(R.string.app_state_paused);
			break;
		case FAILED:
			// A failed task is reported as disk full when the remaining bytes no longer fit in its
			// target folder, or when that check throws.
			if (isDiskSpaceInsufficient(task)) {
				res = context.getString(R.string.app_state_failed_disk_full);
			} else {
				res = context.getString(R.string.app_state_failed);
			}
			break;
		default:
			res = state.toString();
			break;
		}
		return res;
	}
	
	
	protected void updateButton(AppDownloadTask appProgress, ImageButton button, TextView percent) {

		// Any running animation is stopped first because the INSTALLING case starts one, and a
		// reused button must not keep spinning after its state changes. States without a case
		// leave the icon and label as they were.
		Animation animation = button.getAnimation();
		if (animation != null) {
			animation.cancel();
		}
		button.clearAnimation();
		AppState state = appProgress.getState();

		switch (state) {
		case STARTUP:
		case WAITING:
		case DOWNLOADING:
		case RESUME:
			button.setImageResource(R.drawable.btn_pause_bg);
			percent.setText(R.string.txt_download_pause);
			percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_pause));
			break;
		case PAUSED:
			button.setImageResource(R.drawable.btn_install_bg);
			percent.setText(R.string.txt_download_continue);
			percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_free));
			break;
		case FINISH:
			// Mirrors getStateCode: a finished "normal_url_download" task is shown as openable,
			// like an installed app, rather than as installable.
			if ("normal_url_download".equals(appProgress.getAppId())) {
				button.setImageResource(R.drawable.btn_open_bg);
				percent.setText(R.string.txt_download_open);
				percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_pause));
			} else {
				button.setImageResource(R.drawable.btn_installed_bg);
				percent.setText(R.string.txt_download_install);
				percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_install));
			}
			break;
		case FAILED:
			button.setImageResource(R.drawable.btn_retry_bg);
			percent.setText(R.string.txt_download_retry);
			percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_retry));
			break;
		case INSTALLING:
			button.setImageResource(R.drawable.btn_installing_bg);
			percent.setText(R.string.txt_download_installing);
			percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_install));
			Animation loadingRotate = AnimationUtils.loadAnimation(
					button.getContext(), R.anim.anim_loading);
			// A linear interpolator keeps the loading animation at a constant speed instead of
			// easing in and out.
			LinearInterpolator lin = new LinearInterpolator();
			loadingRotate.setInterpolator(lin);
			button.setAnimation(loadingRotate);
			button.startAnimation(loadingRotate);
			break;
		case INSTALLED:
			button.setImageResource(R.drawable.btn_open_bg);
			percent.setText(R.string.txt_download_open);
			percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_pause));
			break;
		case UNDOWNLOAD:
		case UNINSTALLED:
			button.setImageResource(R.drawable.btn_installed_bg);
			percent.setText(R.string.txt_download_install);
			percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_install));
			break;
		case UPDATABLE:
		case UPDATETO:
			button.setImageResource(R.drawable.btn_update_bg);
			percent.setText(R.string.txt_download_update);
			percent.setTextColor(percent.getResources().getColor(R.color.install_button_text_retry));
			break;
		default:
			break;
		}
	}

}
