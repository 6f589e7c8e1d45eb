/*
 * Splits the hot word list into pages of pageSize words, each shown as a GridView with its own
 * HotWordGridAdapter, and drives a row of indicator dots under the pager. Live grids are tracked
 * by position in gridViews from instantiateItem until destroyItem, so setPageItems can refresh
 * them in place. As the page listener, it counts word exposures and reports each page once per
 * fragment through the shared HotWordFragment state.
 */
package com.baidu.androidstore.appsearch;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appsearch.model.SearchItem;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotWordPagerAdapter extends PagerAdapter implements OnPageChangeListener {

	public int pageCount;
	/**
	 * The page size 8 is also written as a literal in setPageItems and onPageSelected.
	 */
	public int pageSize = 8;

	List<SearchItem> items;
	private final Hashtable<Integer, GridView> gridViews = new Hashtable<Integer, GridView>();

	protected Context context;

	ViewGroup indicatorContainer;

	View[] indicators;

	final HotWordFragment fragment;

	public HotWordPagerAdapter(HotWordFragment fragment, Context context,
			View indicatorContainer) {
		super();
		this.fragment = fragment;
		this.context = context;
		this.indicatorContainer = (ViewGroup) indicatorContainer;
	}

	public List<SearchItem> getPageItems(int position) {
		List<SearchItem> pageItems = new ArrayList<SearchItem>(pageSize);
		// Example: with 17 items and page 2, i runs from 16 to 23 and only item 16 exists, so the
		// page holds one word.
		for (int i = position * pageSize; i < position * pageSize + pageSize; i++) {
			if (i < items.size()) {
				pageItems.add(items.get(i));
			}
		}
		return pageItems;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	public void refreshPages() {
		Set<Map.Entry<Integer, GridView>> entrys = gridViews.entrySet();
		for (Map.Entry<Integer, GridView> entry : entrys) {
			Integer position = entry.getKey();
			GridView gv = entry.getValue();
			HotWordGridAdapter adapter = (HotWordGridAdapter) gv.getAdapter();
			adapter.setItems(getPageItems(position));
		}
	}

	public void setPageItems(List<SearchItem> items) {
		this.items = items;
		updatePageCount();
		notifyDataSetChanged();
		// The dots are rebuilt for the new page count, with the first one selected.
		refreshIndicator(0);
		try {
			// Any exception while refreshing live grids is dropped, so the page-0 reporting below
			// still runs.
			refreshPages();
		} catch (Exception e) {
		}
		// The first page gets no onPageSelected call when data arrives, so its report and
		// exposures happen here, once per fragment.
		if (items != null && items.size() > 0) {
			int index = 0;
			if (!fragment.reportedPages.contains(index)) {
				ActionDataManager.addInt(context, 68131115, 1);
				fragment.reportedPages.add(index);
				Logger.info("HotWordFragment", "stat page: 1");
				int max = 8;
				// Counts up to 8 words from the fragment's list; for example, 5 words give indexes
				// 0 to 4.
				if (fragment.items.size() < max) {
					max = fragment.items.size();
				}
				for (int i = 0; i < max; i++) {
					fragment.countExposure(i);
				}
			}
		}
	}

	public void updatePageCount() {
		int count = items == null ? 0 : items.size();
		// Ceiling division: 17 items give (17+7)/8 = 3 pages, 16 give 2, and 0 give 0.
		pageCount = (count + pageSize - 1) / pageSize;
	}

	@Override
	public void onPageSelected(int position) {
		refreshIndicator(position);
		// Example: page 2 of 17 words gives max 24, clamped to 17, so only index 16 is counted.
		int max = position * 8 + 8;
		if (max >= fragment.items.size()) {
			max = fragment.items.size();
		}
		// Exposures are counted on every selection, so returning to a page counts its words again,
		// while the page report below happens once.
		for (int i = position * 8; i < max; i++) {
			fragment.countExposure(i);
		}
		if (!fragment.reportedPages.contains(position)) {
			ActionDataManager.addInt(context, 68131115,
					position + 1);
			fragment.reportedPages.add(position);
			Logger.info("HotWordFragment", "stat page:" + (position + 1));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void buildIndicators(int count) {
		// Dots are shown only for two or more pages. A count of 0 returns before clearing, leaving
		// the old dot array in place.
		indicatorContainer.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		if (count < 1) {
			return;
		}
		indicators = new View[count];
		indicatorContainer.removeAllViews();
		float ndp = context.getResources().getDisplayMetrics().density;
		// Dot size and margin scale with density: at 2.0, dots are 18 px with 4 px on each side.
		int w = (int) (9 * ndp);
		int m = (int) (2 * ndp);
		for (int i = 0; i < count; i++) {
			View v = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
					w);
			params.leftMargin = m;
			params.rightMargin = m;
			v.setLayoutParams(params);
			indicators[i] = v;
			indicatorContainer.addView(v);
		}
	}

	public void updateIndicator(int index) {
		if (pageCount > 1) {
			for (int i = 0; i < indicators.length; i++) {
				View v = indicators[i];
				if (i == index) {
					v.setBackgroundResource(R.drawable.icon_related_selected);
				} else {
					v.setBackgroundResource(R.drawable.icon_related);
				}
			}
		}
	}

	public void refreshIndicator(int position) {
		buildIndicators(pageCount);
		updateIndicator(position);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Logger.info("HotWordFragment", "instantiateItem:" + position);
		GridView view = (GridView) LayoutInflater.from(context).inflate(
				R.layout.hot_word_grid, null);
		container.addView(view);
		HotWordGridAdapter adapter = new HotWordGridAdapter(fragment, context);
		adapter.setItems(getPageItems(position));
		view.setAdapter(adapter);
		gridViews.put(position, view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
		// Keeps gridViews limited to pages that still have a view, so refreshPages touches only
		// live grids.
		gridViews.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
