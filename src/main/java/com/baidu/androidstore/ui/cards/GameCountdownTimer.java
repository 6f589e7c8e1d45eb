/*
 * Counts down to an H5 game activity's end and writes the remaining time as HH:mm:ss straight into
 * the owning card's package-private label and banner fields. At zero it sets the refresh
 * background and swaps in the default banner.
 */
package com.baidu.androidstore.ui.cards;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

import com.baidu.androidstore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
final class GameCountdownTimer extends CountDownTimer {

	/**
	 * The card whose views and activityInfo are read on every callback; the views are null-checked
	 * before use.
	 */
	final H5GameActivityCard owner;

	private SimpleDateFormat timeFormat = new SimpleDateFormat(":mm:ss");
	private Date date = new Date();

	public GameCountdownTimer(H5GameActivityCard card, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        owner = card;
        // remaining time is a duration, so format it without a local offset
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onFinish() {
    	if (owner.endTimeView != null) {
	        owner.endTimeView.setText("00:00:00");
	        owner.endTimeView.setBackgroundResource(R.drawable.btn_refresh_normal);
    	}

    	if (owner.bannerImage != null) {
    		owner.bannerImage.setImageUrlDiskCachedWhenSized(owner.activityInfo.defaultBannerUrl);
    	}
    }

	@Override
	public void onTick(long millisUntilFinished) {
		if (owner.endTimeView != null) {
			// Hours are counted separately and capped at 99, because the date format only supplies
			// minutes and seconds; for 3,723,000 ms this gives 1 hour, padded to "01", and the
			// format adds ":02:03".
			int hours = (int)(millisUntilFinished / (1000 * 60 * 60));
			if (hours > 99) hours = 99;

	        String hourStr = "";

			if (hours == 0) {
				hourStr = "00";
			} else {
				hourStr = hours < 10 ? "0"+hours : String.valueOf(hours);
			}

	        date.setTime(millisUntilFinished);
			owner.endTimeView.setText( hourStr + timeFormat.format(date));
		}
	}
}
