/*
 * Abstract fragment base that reports its lifetime to the hosting activity. onAttach casts the
 * activity to ScrollListener and fails at once if the activity does not implement it. onCreate
 * reads the fragment index from the arguments and calls onScrollStarted. onDestroy calls
 * onScrollEnded with the same index and then drops the listener.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.androidstore.content.gamestrategy.ui.helper.ScrollListener;
import com.baidu.androidstore.content.gamestrategy.ui.helper.TouchInterceptor;
import com.baidu.androidstore.ui.fragment.BaseFragment;

public abstract class BaseScrollableFragment extends BaseFragment implements TouchInterceptor {

	protected int fragmentIndex;

	protected ScrollListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ScrollListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ScrollableFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments, the index keeps its default of 0.
			fragmentIndex = args.getInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", 0);
		}
		if (listener != null) {
			listener.onScrollStarted(this, fragmentIndex);
		}
	}

	@Override
	public void onDestroy() {
		if (listener != null) {
			listener.onScrollEnded(this, fragmentIndex);
		}
		super.onDestroy();
		// Cleared after super.onDestroy so that no reference to the activity outlives the
		// fragment.
		listener = null;
	}
}
