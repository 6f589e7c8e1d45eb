/*
 * Shows a send-status image: hidden on success, a static failure icon on failure, and a looping
 * loading animation while loading. Each branch clears or starts the animation before changing
 * visibility.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.androidstore.R;

public class SendStatusIcon extends ImageView {

	public SendStatusIcon(Context context) {
		super(context);
	}
	
	public SendStatusIcon(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public SendStatusIcon(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}
	
	/**
	 * A null status throws, because Java switches on an enum by calling its ordinal; any case not
	 * listed leaves the icon unchanged.
	 */
	public void setStatus(LoadState status) {
		switch(status) {
		case SUCCESS:
			clearAnimation();
			setVisibility(View.GONE);
			break;
		case FAILED:
			setImageResource(R.drawable.icon_sendfeedback_failed);
			clearAnimation();
			setVisibility(View.VISIBLE);
			break;
		case LOADING:
			setImageResource(R.drawable.icon_sendfeedback_loading);
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_loading));
			setVisibility(View.VISIBLE);
			break;
		}
	}
}
