/*
 * Binds one row of the update list without a progress bar, showing the version change, the
 * download size, a "ready" label and a recommendation flag. The constructor looks up the child
 * views, inflates the "more" stub when adapter.headerEnabled is set and applies a row background
 * in padding mode 1. bindData fills the row from an AppUpdateInfo, calls setUpdateRecommandFlag
 * and either resets the button itself for failed downloads or leaves it to adapter.updateButton.
 * All taps go to adapter.appManager.onItemAction with a state code or a fixed code. When the panel
 * exists, it is filled and wired the same way as in the expanded holder.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.UpdateFlag;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.ExpandableTextView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 更新列表中的应用项
 */
class AppUpdateHolder extends BaseViewHolder {
	public View containerView;
	public RecyclingImageView appIcon;
	public TextView titleText;
	public TextView appName;
	public TextView nativeVersion;
	public TextView updateVersion;
	public View updateArrow;
	public TextView appSize;
	public TextView zeroSize;
	public View zeroArrow;
	public TextView percentText;
	public ExpandableTextView briefText;
	public ImageView sizeLine;
	public ImageButton actionButton;
	public ImageView moreIndicator;
	public ImageView moreUpIndicator;
	public ViewStub secondaryStub;
	/**
	 * Owning adapter; supplies contexts, headerEnabled, paddingMode, button updates, state codes
	 * and the action manager.
	 */
	final UpdateAdapter adapter;
	public LinearLayout actionLayout;
	public RelativeLayout updateLayout;
	public TextView readyText;
	// update more layout
	public TextView importantFlag;
	public RelativeLayout updateMoreLayout;
	public TextView ignoreText;
	public ViewStub moreStub;
	/**
	 * Null unless headerEnabled was set and the stub was found; all panel binding in bindData
	 * depends on it.
	 */
	public View moreView;
	public TextView recommandFlag;

	/**
	 * NewApi is suppressed because setBackground is guarded below by an SDK check.
	 */
	@SuppressLint("NewApi")
	public AppUpdateHolder(final UpdateAdapter adapter, View v) {
		super(v);
		this.adapter = adapter;
		appIcon = (RecyclingImageView) v.findViewById(R.id.app_icon);
		appName = (TextView) v.findViewById(R.id.app_name);
		nativeVersion = (TextView) v.findViewById(R.id.app_native_version);
		updateVersion = (TextView) v.findViewById(R.id.app_update_version);
		updateArrow = v.findViewById(R.id.tv_app_update_arrow);
		appSize = (TextView) v.findViewById(R.id.app_size);
		zeroSize = (TextView) v.findViewById(R.id.app_zero_size);
		zeroArrow = v.findViewById(R.id.app_zero_arrow);
		moreIndicator = (ImageView) v.findViewById(R.id.action_more_indicator);
		actionButton = (ImageButton) v.findViewById(R.id.action_button);
		percentText = (TextView) v.findViewById(R.id.tv_app_percent);
		actionLayout = (LinearLayout) v.findViewById(R.id.action_layout);
		if (adapter.headerEnabled) {
			moreStub = (ViewStub) v.findViewById(R.id.vs_listview_action_more);
			// The stub replaces itself on inflate, so a null lookup means there is nothing to
			// inflate.
			if (moreStub != null) {
				moreView = moreStub.inflate();
				importantFlag = (TextView) v
						.findViewById(R.id.tv_app_list_detail_important_flag);
				updateMoreLayout = (RelativeLayout) moreView
						.findViewById(R.id.ll_app_action_update_more);
			}
		}
		sizeLine = (ImageView) v.findViewById(R.id.app_size_line);
		moreIndicator.setVisibility(View.GONE);
		updateLayout = (RelativeLayout) v.findViewById(R.id.rl_app_update_list);
		// Padding mode 1 gives the row the list item background; setBackground needs API 16, so
		// older devices take setBackgroundDrawable.
		if (adapter.paddingMode == 1
				&& updateLayout != null) {
			Drawable bgdDrawable = adapter.ownContext.getResources().getDrawable(
					R.drawable.list_item_bg);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				updateLayout.setBackground(bgdDrawable);
			} else {
				updateLayout.setBackgroundDrawable(bgdDrawable);
			}
		}
		moreUpIndicator = (ImageView) v
				.findViewById(R.id.iv_app_action_detail_more_up);
		readyText = (TextView) v.findViewById(R.id.package_ready_text);
		recommandFlag = (TextView) v.findViewById(R.id.update_recommand_flag);
	}

	/**
	 * Maps the info's UpdateFlag to a label string and background color. Recently used, frequently
	 * used and important each get their own pair; every other flag hides the label with INVISIBLE,
	 * which keeps its space in the layout.
	 */
	private void setUpdateRecommandFlag(AppUpdateInfo info) {
		int flagRes;
		int tempColor = -1;
		boolean isShow = true;
		UpdateFlag updateFlage = info.getUpdateFlag();
		Logger.log(UpdateAdapter.TAG, "setUpdateRecommandFlag appName = "
				+ info.getSignMd5() + " updateFlage = " + updateFlage);
		switch (updateFlage) {
		case APP_UPDATE_RECENTLY_USER:
			flagRes = R.string.update_app_recently_used_flag;
			tempColor = R.color.update_flag_recently_use;
			break;
		case APP_UPDATE_FREQUENTLY_USER:
			flagRes = R.string.update_app_frequently_used_flag;
			tempColor = R.color.update_flag_frequently_use;
			break;
		case APP_UPDATE_IMPORT_UPDATE:
			flagRes = R.string.update_app_important_flag;
			tempColor = R.color.update_flag_important;
			break;
		default:
			isShow = false;
			flagRes = -1;
			break;
		}
		if (isShow && recommandFlag != null) {
			recommandFlag.setVisibility(View.VISIBLE);
			recommandFlag.setText(flagRes);
			// tempColor is a color resource id and is resolved to an actual color here; it is
			// still -1 only on the hidden path.
			int bgColor = adapter.context.getResources().getColor(tempColor);
			recommandFlag.setBackgroundColor(bgColor);
		} else {
			Logger.log(UpdateAdapter.TAG, "setUpdateRecommandFlag false");
			if (recommandFlag != null) {
				recommandFlag.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void bindData(Object item, final int position, boolean isSingle) {
		final AppUpdateInfo info = (AppUpdateInfo) item;
		if (!TextUtils.isEmpty(info.packageId) && !isSingle) {
			appIcon.setPackageIcon(info.packageId);
		}
		appName.setText(info.signMd5);
		// When appName equals newVersionName only one text is shown and the arrow is hidden, e.g.
		// both "2.1" shows just "2.1"; otherwise both texts are shown with the arrow between them.
		if (TextUtils.equals(info.appName, info.newVersionName)) {
			nativeVersion.setText(info.newVersionName);
			updateArrow.setVisibility(View.GONE);
			updateVersion.setVisibility(View.GONE);
		} else {
			nativeVersion.setText(info.appName);
			updateVersion.setText(info.newVersionName);
			updateArrow.setVisibility(View.VISIBLE);
			updateVersion.setVisibility(View.VISIBLE);
		}
		// The size text always comes from info.getSizeText; the zero-size views and the size line
		// are always hidden here.
		appSize.setText(info.getSizeText(adapter.context));
		appSize.setVisibility(View.VISIBLE);
		zeroSize.setVisibility(View.GONE);
		sizeLine.setVisibility(View.GONE);
		zeroArrow.setVisibility(View.GONE);
		// The ready label also shows when dirtyFlag is set, even if the download is not complete.
		if (info.isDownloadComplete() || info.dirtyFlag) {
			readyText.setVisibility(View.VISIBLE);
		} else {
			readyText.setVisibility(View.GONE);
		}
		setUpdateRecommandFlag(info);
		// A failed row cancels any running button animation and shows the plain update image and
		// text; only rows that have not failed are passed to adapter.updateButton.
		if (info.isFailed()) {
			Animation animation = actionButton.getAnimation();
			if (animation != null) {
				animation.cancel();
			}
			actionButton.clearAnimation();
			actionButton.setImageResource(R.drawable.btn_update_bg);
			percentText.setText(R.string.txt_download_update);
		} else {
			adapter.updateButton(info, actionButton, percentText);
		}
		actionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Failure is checked at tap time: a failed row sends code 6, any other row sends
				// its current state code.
				if (info.isFailed()) {
					adapter.appManager.onItemAction(itemView, position, 6, info);
				} else {
					adapter.appManager.onItemAction(itemView, position,
							adapter.getStateCode(info, info.getState()), info);
				}
			}
		});
		if (moreView != null) {
			String whatsNew = info.getWhatsNew();
			moreView.setVisibility(View.VISIBLE);
			briefText = (ExpandableTextView) moreView
					.findViewById(R.id.tv_app_list_detail_brief);
			if (TextUtils.isEmpty(whatsNew)) {
				briefText.setText(adapter.ownContext.getString(R.string.update_what_new_null_text));
			} else {
				// Measured on the raw HTML; 170 or more characters sets the trim length to the
				// full length, e.g. 250 gives 250; shorter text keeps the widget default.
				int trimLength = whatsNew.length();
				if (trimLength >= 170) {
					briefText.setTrimLength(trimLength);
				}
				briefText.setText(Html.fromHtml(whatsNew));
			}
			// Auto-install rows show the panel expanded with up to 100 lines and the extra layout
			// visible; other rows collapse to one line with the up-arrow shown.
			if (info.isAutoInstall()) {
				(briefText).setMaxLines(100);
				moreUpIndicator.setVisibility(View.GONE);
				updateMoreLayout.setVisibility(View.VISIBLE);
			} else {
				(briefText).setMaxLines(1);
				moreUpIndicator.setVisibility(View.VISIBLE);
				updateMoreLayout.setVisibility(View.GONE);
			}
			ignoreText = (TextView) moreView
					.findViewById(R.id.tv_app_action_more_ignore);
			importantFlag.setVisibility(View.GONE);
			// Only the label depends on blocked; the ignore tap sends code 11 either way.
			if (info.blocked) {
				ignoreText.setText(R.string.update_cancel_ignore);
			} else {
				ignoreText.setText(R.string.update_ignore);
			}
			// The panel, its description row and its extra layout share code 13, while the ignore
			// text below uses 11.
			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.appManager.onItemAction(itemView, position, 13,
							info);
				}
			});
			View tvDesc = moreView.findViewById(R.id.ll_app_action_update_des);
			tvDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.appManager.onItemAction(itemView, position, 13,
							info);
				}
			});

			RelativeLayout updateMoreLayout = (RelativeLayout) moreView
					.findViewById(R.id.ll_app_action_update_more);
			updateMoreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.appManager.onItemAction(itemView, position, 13,
							info);
				}
			});
			ignoreText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.appManager.onItemAction(itemView, position, 11,
							info);
				}
			});
		}
	}
}
