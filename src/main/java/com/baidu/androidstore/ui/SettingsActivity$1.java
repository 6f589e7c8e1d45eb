package com.baidu.androidstore.ui;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.DotListener;

class SettingsActivity$1 implements DotListener
{	
	final SettingsActivity activity;
	
	SettingsActivity$1(	SettingsActivity settingsactivity)
	{
		super();
		activity = settingsactivity;
	}

	@Override
	public void onDotChanged(boolean flag)
	{
		int i;
		// 0 and 8 are View.VISIBLE and View.GONE.
		if (flag)
			i = 0;
		else
			i = 8;
		// The dot view is looked up on every call instead of being cached.
		activity.findViewById(R.id.has_new_feedback_dot).setVisibility(i);
	}
}
