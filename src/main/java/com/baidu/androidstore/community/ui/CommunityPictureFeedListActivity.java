/*
 * Feed list screen that swaps in a PictureFeedPagerAdapter built from the intent extras, keeps one
 * offscreen page, hides both indicators and reports no tab indicator.
 */
package com.baidu.androidstore.community.ui;

import android.view.View;

import com.baidu.androidstore.community.adapter.PictureFeedPagerAdapter;

public class CommunityPictureFeedListActivity extends CommunityFeedListActivity {

	@Override
	protected void initData() {
		super.initData();

		pagerAdapter = new PictureFeedPagerAdapter(getSupportFragmentManager(), getIntent().getExtras());
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		listIndicator.setVisibility(View.GONE);
		barIndicator.setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected boolean hasTabIndicator() {
		return false;
	}
}
