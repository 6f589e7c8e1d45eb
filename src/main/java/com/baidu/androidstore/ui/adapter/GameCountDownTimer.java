/*
 * Counts down to a game's end time, writing the remaining time as HH:mm:ss into a TextView once
 * per interval. On finish it shows zeros, switches the text background and loads the stale poster
 * image. GameSpecialAdapter creates one per row, fills the view and URL fields, and then starts
 * it.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
final class GameCountDownTimer extends CountDownTimer {
    private final int hourMillis;
    /**
     * The UTC zone makes a duration formatted as a date show plain minutes and seconds, with no
     * local offset.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(":mm:ss");
    private Date date = new Date();
    TextView timerText;
    RecyclingImageView posterImage;
    String posterUrl;
    final GameSpecialAdapter adapter;

    /**
     * Creates a new GameCountDownTimer with the given parameters.
     *
     * @param millisInFuture 剩余时间
     * @param countDownInterval 每次计时间隔
     */
    public GameCountDownTimer(GameSpecialAdapter adapter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.adapter = adapter;
        // One hour in milliseconds (3,600,000), used to split off the hour field.
        hourMillis = 60 * 60 * 1000;
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onFinish() {
        // The fields may be null, so each one is checked before use.
        if (timerText != null) {
            timerText.setText("00:00:00");
            timerText.setBackgroundResource(R.drawable.btn_refresh_normal);
        }
        if (posterImage != null) {
            posterImage.setImageUrlDiskCachedWhenSized(posterUrl);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (timerText != null) {
            // Hours come from integer division and are capped at 99 to fit two digits. For
            // example, 3,723,000 ms gives hour 1, shown as "01", and the formatter adds ":02:03",
            // giving "01:02:03".
            int hour = (int) (millisUntilFinished / hourMillis);
            if (hour > 99) {
                hour = 99;
            }
            String time = hour == 0 ? "00" : (hour < 10) ? "0" + hour
                    : String.valueOf(hour);
            date.setTime(millisUntilFinished);
            timerText.setText(time + timeFormat.format(date));
        }
    }
}
