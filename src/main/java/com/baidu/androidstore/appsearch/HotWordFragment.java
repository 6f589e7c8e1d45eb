/*
 * Holds the hot word list for a paged grid and tallies how often each word is shown. setHotWords
 * stores the list and, once onCreateView has built the pager through setupPager, passes it to
 * HotWordPagerAdapter. That adapter calls countExposure for the words of each page it shows and
 * records page numbers in reportedPages. The tallies stay in exposureCounts until saveStatAndReset
 * writes them as one string through ActionDataManager, which onDestroy does.
 */
package com.baidu.androidstore.appsearch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appsearch.model.SearchItem;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.ViewPager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotWordFragment extends Fragment {
	public List<SearchItem> items;
	private HotWordPagerAdapter pagerAdapter;
	OnHotWordClickListener clickListener;
	/**
	 * Maps a key made of the item's params plus its index to a display count. It is set to null
	 * after each save and rebuilt lazily by countExposure.
	 */
	private HashMap<String, Integer> exposureCounts = new HashMap<String, Integer>();
	/**
	 * Page indexes already reported. The pager adapter reads and adds to this set so each page is
	 * reported once per fragment.
	 */
	public HashSet<Integer> reportedPages = new HashSet<Integer>();

	// Counts how often the hot word at the given index has been shown
	void countExposure(int index) {
		String params = items.get(index).getParams();
		if (index >= 0) {
			// Example: params "abc" at index 3 becomes key "abc_3", so the same word at two
			// positions is counted separately.
			params = params + "_" + index;
		}
		// The map is null after saveStatAndReset, so it is recreated here.
		if (exposureCounts == null) {
			exposureCounts = new HashMap<String, Integer>();
		}
		Integer count = exposureCounts.get(params);
		if (count == null) {
			count = 1;
		} else {
			count = count + 1;
		}
		exposureCounts.put(params, count);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hot_word, null);
		setupPager(v);
		return v;
	}

	public void saveStatAndReset(Context context) {
		if (exposureCounts == null || exposureCounts.size() == 0) {
			Logger.info("HotWordFragment",
					"saveStatAndReset, stat info empty, ignore");
			return;
		}
		StringBuilder sb = new StringBuilder();
		Set<Map.Entry<String, Integer>> entrys = exposureCounts.entrySet();
		for (Map.Entry<String, Integer> entry : entrys) {
			String key = entry.getKey();
			Integer c = entry.getValue();
			// Each entry adds "key_count,", e.g. "abc_3_2," for two showings, so the string ends
			// with a comma.
			sb.append(key + "_" + c);
			sb.append(",");
		}
		String statInfo = sb.toString();
		Logger.debug("HotWordFragment", "statInfo:" + statInfo);
		ActionDataManager.setString(context, 68131385, statInfo);
		// After clearing, a second call logs the empty message and writes nothing until new
		// exposures are counted.
		exposureCounts = null;
	}

	public void setupPager(View v) {
		ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager);
		pager.setOffscreenPageLimit(1);
		pagerAdapter = new HotWordPagerAdapter(this, getActivity(),
				v.findViewById(R.id.page_indicator_container));
		// Items set before the view existed are handed over here; later setHotWords calls go
		// straight to the adapter.
		if (this.items != null) {
			pagerAdapter.setPageItems(items);
		}
		pager.setAdapter(pagerAdapter);
		// The adapter also listens to page changes, which drive its exposure counting and
		// indicator dots.
		pager.setOnPageChangeListener(pagerAdapter);
	}

	public void setClickListener(OnHotWordClickListener listener) {
		clickListener = listener;
	}

	public void setHotWords(List<SearchItem> list) {
		this.items = list;
		if (pagerAdapter != null) {
			pagerAdapter.setPageItems(items);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		saveStatAndReset(getActivity());
	}
}
