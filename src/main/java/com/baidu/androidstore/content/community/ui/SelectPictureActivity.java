/*
 * Hosts a picture-picking fragment. onCreate sets up navigation and layout, then initParams reads
 * the maximum selection (default 10) and the page type (default PAGE_RECENT). It picks multi or
 * single mode from the maximum and shows the matching fragment with the activity's extras.
 * returnSelected, run on back and on item action 1, sets a RESULT_OK intent holding the fragment's
 * onShow list.
 */
package com.baidu.androidstore.content.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.baidu.androidstore.R;

/**
 * 用于激活查看所有图片列表的activity，当可选择的图片个数大于1时为多选模式，否则为单选模式
 */
public class SelectPictureActivity extends CommunityBaseActivity {

	private final static String TAG = SelectPictureActivity.class
			.getSimpleName();

	private PictureSelectFragment currentFragment;

	private PictureSelectMode selectMode;

	private CommunityPageType pageType;

	private int maxSelect;

	private void showPage(CommunityPageType fragmentType) {
		PictureSelectFragment showFragment = null;
		// Only PAGE_RECENT creates a fragment; any other type leaves currentFragment unchanged and
		// shows nothing.
		switch (fragmentType) {
		case PAGE_RECENT:
			showFragment = new LocalAlbumFragment();
			showFragment.setArguments(getIntent().getExtras());
			break;
		default:
			break;
		}

		if (showFragment != null) {
			currentFragment = showFragment;
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_container, showFragment);
			if (!transaction.isEmpty()) {
				transaction.commit();
				// Runs the replace at once, so the fragment is attached before initParams returns.
				fragmentManager.executePendingTransactions();
			}
		}
	}

	private void initParams() {
		maxSelect = getIntent().getIntExtra("extra_max_select", 10);
		pageType = (CommunityPageType) getIntent().getSerializableExtra(
				"extra_page_type");
		if (pageType == null) {
			pageType = CommunityPageType.PAGE_RECENT;
		}
		// A maximum of 1 or less means single selection; anything above 1 allows several.
		if (maxSelect > 1) {
			selectMode = PictureSelectMode.Mutli;
		} else {
			selectMode = PictureSelectMode.Single;
		}
		showPage(pageType);
	}

	@Override
	public boolean onItemAction(int actionId, Object data) {
		switch (actionId) {
		case 1:
			// 返回已选择的图片
			returnSelected();
			break;
		default:
			break;
		}
		// The action is still passed on to the superclass after the selection is returned.
		return super.onItemAction(actionId, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationMode(3);
		setNavigationTitle(R.string.add_picture);
		addContentView(layoutInflater.inflate(
				R.layout.activity_select_pictures, null));
		initParams();
	}

	@Override
	protected void restartActivity() {
	}

	public int getMaxSelect() {
		return maxSelect;
	}

	public void returnSelected() {
		// With no fragment, no result is set, so the caller gets the default RESULT_CANCELED.
		if (currentFragment != null) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("extra_pictures",
					currentFragment.onShow());
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	public void onBackPressed() {
		returnSelected();
		finish();
	}

}
