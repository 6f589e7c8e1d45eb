/*
 * Shows a category tab fragment inside activity_category, with its type taken from the
 * extra_category_type extra (default 2). onCreate inflates the layout. setupMockPage then puts the
 * tab into the fragment container, and restartActivity copies the previous page's info onto this
 * page.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;

/**
 * 分类界面
 *
 */
public class CategoryActivity extends BaseNavigationActivity {

	private Fragment fragment;
	private int categoryType;

	/**
	 * The refer argument is stored as the category type.
	 */
	public static void start(Context context, int refer) {
		Bundle arguments = new Bundle();
		arguments.putInt("extra_category_type", refer);
		IntentLauncher.startActivityWithBundle(context, CategoryActivity.class, arguments);
	}

	private Fragment createFragment(int categoryType) {
		// Builds the tab through BaseFragment.createTab with 3 and the category type.
		return BaseFragment.createTab(null, 3,
				categoryType);
	}

	private void setupMockPage() {
		Intent intent = getIntent();
		if (intent != null) {
			categoryType = intent.getIntExtra("extra_category_type",
					2);
		}

		fragment = createFragment(categoryType);

		// replace discards any fragment already in the container. A failed commit is only printed,
		// and the container stays as it was.
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_container, fragment);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void restartActivity() {
		// 传递上一页的页面信息
		Page prevPage = PagePathManager.getInstance().getPrevPage();
		// Leaves the page info unchanged when there is no previous page or it carries no info.
		if (prevPage != null) {
			PageInfo prevPageInfo = prevPage.getInfo();
			if (prevPageInfo != null) {
				this.setPageInfo(prevPageInfo);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View container = layoutInflater.inflate(R.layout.activity_category, null);
		setNavigationMode(1);
		setNavigationTitle(R.string.str_category);
		addContentView(container);
		setupMockPage();
		restartActivity();
	}
}
