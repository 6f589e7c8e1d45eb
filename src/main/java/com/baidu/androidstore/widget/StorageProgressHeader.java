/*
 * Drives a header showing phone and SD card storage use. Each setter turns used and total bytes
 * into a percent, animates the matching ProgressBar toward it, and writes both sizes, formatted by
 * SizeFormatter, into the uninstall_header string. The views are looked up once in the constructor
 * from the given header view, and the SD card row can be hidden as a whole.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.format.SizeFormatter;

/**
 * 存储空间信息Header
 *
 */
public class StorageProgressHeader {

    private Context context;

    private ProgressBar phoneProgress;
    private ProgressBar sdcardProgress;
    private TextView phoneProgressText;
    private TextView sdcardProgressText;
    private View sdcardLayout;

    public StorageProgressHeader(Context context, View headerView) {
        this.context = context;
        this.phoneProgress = (ProgressBar) headerView.findViewById(R.id.phone_storage_progress);
        this.sdcardProgress = (ProgressBar) headerView.findViewById(R.id.sdcard_progress);
        this.phoneProgressText = (TextView) headerView.findViewById(R.id.phone_storage_progress_text);
        this.sdcardProgressText = (TextView) headerView.findViewById(R.id.sdcard_progress_text);
        this.sdcardLayout = headerView.findViewById(R.id.header_sdcard_layout);
    }

    /**
     * Animates from the bar's current progress to position over 800 ms with ease-in-out, so
     * repeated calls start from wherever the last animation left the bar.
     */
    private void animateProgress(final ProgressBar progressBar, int position) {
        final ValueAnimator progressAnim = ValueAnimator.ofInt(
                new int[] {progressBar.getProgress(), position});
        progressAnim.setDuration(800);
        progressAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnim.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress(((Integer) animation.getAnimatedValue()).intValue());
            }

        });
        progressAnim.start();
    }

    /**
     * 设置手机存储空间使用情况
     *
     * @param used 已使用存储空间
     * @param total 总存储空间
     */
    public void setPhoneStorage(long used, long total) {
        // Negative used, or a non-positive total that would otherwise be a divisor of zero, resets
        // both to zero, so the bar goes to 0 and the text shows zero sizes.
        if (used < 0 || total <= 0) {
            used = 0;
            total = 0;
            animateProgress(phoneProgress, 0);
        } else {
            // Integer percent, truncated: used 3 GB of total 8 GB gives 300/8 = 37; used above
            // total is not clamped and yields over 100.
            animateProgress(phoneProgress, (int) (used * 100 / total));
        }
        String usedStr = SizeFormatter.format(used);
        String totalStr = SizeFormatter.format(total);
        String headerText = context.getResources().getString(
                R.string.uninstall_header, usedStr, totalStr);
        phoneProgressText.setText(headerText);
    }

    public void setSdcardVisible(boolean visible) {
        sdcardLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置外存存储空间使用情况
     *
     * @param used 已使用存储空间
     * @param total 总存储空间
     */
    public void setSdcardStorage(long used, long total) {
        // Same validation and percent rule as setPhoneStorage, applied to the SD card bar and its
        // text.
        if (used < 0 || total <= 0) {
            used = 0;
            total = 0;
            animateProgress(sdcardProgress, 0);
        } else {
            animateProgress(sdcardProgress, (int) (used * 100 / total));
        }
        String usedStr = SizeFormatter.format(used);
        String totalStr = SizeFormatter.format(total);
        String headerText = context.getResources().getString(
                R.string.uninstall_header, usedStr, totalStr);
        sdcardProgressText.setText(headerText);
    }
}
