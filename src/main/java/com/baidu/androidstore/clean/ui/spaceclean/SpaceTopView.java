/*
 * Header view for the space-clean screen that switches among four states (scanning, scan finished,
 * cleaning, clean finished) by toggling child layouts in setViewType. The host sets the type and
 * then calls refreshData, which parses comma-separated status strings into a percentage, fills
 * that state's texts, picks a background tier and, after cleaning, animates a wave and counts the
 * percentage down through a Handler. Size counters are fed by setScanProgress, setNeedCleanSize
 * with updateCleanProgress, and setCleanedSize. The stop and continue buttons report to the
 * SpaceCleanHost listener, and release stops pending work.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.ui.MultiShapeWaveHelper;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.waveview.MultiShapeWaveView;
import com.baidu.androidstore.widget.waveview.WaveShape;

/**
 * 此view主要包含清理界面的四种状态
 */
public class SpaceTopView extends RelativeLayout {
    /**
     * State codes stored in type; setViewType, refreshData, updateBackground and updateWave branch
     * on them.
     */
    public static final int SCANNING = 1;
    public static final int SCAN_FINISH = 2;
    public static final int CLEANING = 3;
    public static final int CLEAN_FINISH = 4;
    SpaceCleanHost listener;
    Context context;

    TextView progressText;
    private RelativeLayout alphaLayout;

    private RelativeLayout circleLayout;
    private MultiShapeWaveHelper waveAnimator;
    private MultiShapeWaveView waveView;

    private LinearLayout circleContainer;
    private ImageView circleImage;

    private LinearLayout scanningLayout;
    private TextView scanningSizeText;
    private TextView scanningPathText;
    private Button stopButton;

    private LinearLayout finishLayout;
    private TextView finishPercentText;
    private TextView finishStorageText;
    private TextView finishTrashSizeText;

    private LinearLayout cleaningLayout;
    private TextView cleaningSizeText;
    private TextView cleaningPathText;

    private LinearLayout cleanFinishLayout;
    private TextView finishStorageStateText;
    private TextView finishReleaseText;
    private Button continueButton;

    private int type;
    /**
     * Last scan total from setScanProgress; the scan-finish text shows it minus cleanedSize.
     */
    private long scannedSize;
    /**
     * Bytes left to clean: set by setNeedCleanSize, reduced by each updateCleanProgress and
     * floored at 0.
     */
    private long totalSizeToClean;
    private long cleanedSize;
    /**
     * Inverse of the value given to setCleanContinueBtnVisible; read by setViewType(CLEAN_FINISH).
     */
    private boolean continueHidden;
    /**
     * Value at which the percent countdown starts; message 11 lowers it by one every 100 ms until
     * it reaches currentPercent.
     */
    int preCleanedPercent;
    /**
     * 100 minus the second field of TrashManager's status string; it sets the background tier and
     * the wave level.
     */
    int currentPercent;

    /**
     * Stop reports onAllDone to the host; continue sends the host back to step 1002. Both do
     * nothing on the host once release has cleared the listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.scanning_stop_btn:
                    if (SpaceTopView.this.listener != null) {
                        SpaceTopView.this.listener.onAllDone();
                    }
                    ActionDataManager.putInt(SpaceTopView.this.context, 82331581);
                    break;
                case R.id.clean_continue_btn:
                    Logger.log("SpaceTopView", "clean_continue_btn mListener=" + String.valueOf(listener));
                    if (SpaceTopView.this.listener != null) {
                        SpaceTopView.this.listener.onStepChanged(1002, null);
                    }
                    break;
            }
        }
    };

    private Animation cleaningAnimation = null;
    /**
     * Message 11 runs the countdown. Example: preCleanedPercent 45 and currentPercent 40 show 45,
     * 44, 43, 42, 41 at 100 ms intervals, then 40 on the sixth message, which schedules no further
     * message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 11:
                    Logger.log("SpaceTopView", "mPreCleanedUsePercent=" + preCleanedPercent
                            + " mCurrentUsePercent=" + currentPercent);

                    if (preCleanedPercent > currentPercent) {
                        setPercentText(progressText, preCleanedPercent);
                        preCleanedPercent--;
                        handler.sendEmptyMessageDelayed(11, 100L);
                    } else {
                        setPercentText(progressText, currentPercent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public SpaceTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The first value shown is total minus StorageUtil.getDataAvailable() and the second is the
     * total, both formatted by SizeFormatter into the phone_available_total string.
     */
    private void setAvailableSpaceText(TextView textView) {
        // 数据空间数据
        long total = StorageUtil.getDataTotalBytes();
        long available = total - StorageUtil.getDataAvailable();

        String availble = SizeFormatter
                .format(available);
        String totalString = SizeFormatter
                .format(total);

        textView.setText(context.getString(R.string.phone_available_total, availble,
                totalString));
    }

    /**
     * Shrinks only the first '%' to 0.4 of the text size; e.g. "40%" styles index 2. A string
     * without '%' leaves the text view unchanged.
     */
    private void setPercentText(TextView textView, int percent) {
        String percentStr = context.getString(R.string.phone_percent, percent);

        int index = percentStr.indexOf("%");
        if (-1 != index) {
            SpannableString spanString = new SpannableString(percentStr);
            spanString.setSpan(new RelativeSizeSpan(0.4F), index, index + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spanString);
        }
    }

    /**
     * Only the scanning and clean-finished states change the header and continue-button
     * backgrounds. Tiers are [0,60), [60,80), [80,90) and everything else, negatives included,
     * which takes the 90 drawables; e.g. 72 picks the 60 tier.
     */
    private void updateBackground() {
        switch (type) {
            case SCANNING:
            case CLEAN_FINISH:
                if (currentPercent >= 0 && currentPercent < 60) {
                    DrawableUtils.setBackground(this, R.drawable.clean_top_bg_0);
                    continueButton.setBackgroundResource(R.drawable.btn_clean_0);
                } else if (currentPercent >= 60 && currentPercent < 80) {
                    DrawableUtils.setBackground(this, R.drawable.clean_top_bg_60);
                    continueButton.setBackgroundResource(R.drawable.btn_clean_60);
                } else if (currentPercent >= 80 && currentPercent < 90) {
                    DrawableUtils.setBackground(this, R.drawable.clean_top_bg_80);
                    continueButton.setBackgroundResource(R.drawable.btn_clean_80);
                } else {
                    DrawableUtils.setBackground(this, R.drawable.clean_top_bg_90);
                    continueButton.setBackgroundResource(R.drawable.btn_clean_90);
                }
                break;
        }
    }

    /**
     * Acts only in CLEAN_FINISH. The level is first set to the field currentPercent, then a new
     * helper animates it to the parameter, which shadows that field; any previous helper is
     * stopped so only one animates.
     */
    private void updateWave(int currentPercent) {
        switch (type) {
            case CLEAN_FINISH:
                waveView.setShapeType(WaveShape.CIRCLE);
                waveView.setWaveColor(getResources().getColor(R.color.color_clean_wave_behind),
                        getResources().getColor(R.color.color_clean_wave_front));
                waveView.setWaterLevelRatio((float) (this.currentPercent / 100.0));
                waveView.setWaveShiftRatio(1.0f);

                if (null != waveAnimator) {
                    waveAnimator.stop();
                }
                waveAnimator = new MultiShapeWaveHelper(waveView);
                waveAnimator.stop();
                waveAnimator.animateWaterLevel((float) (currentPercent / 100.0));
                waveAnimator.startWave();
                break;
        }
    }


    /**
     * Dropping the cached Animation makes the next startCleaningAnim load a new one.
     */
    public void stopCleaningAnim() {
        Logger.log("SpaceTopView", "stopCleaningCircleAnim");
        circleImage.clearAnimation();
        cleaningAnimation = null;
    }

    /**
     * Each call replaces scannedSize with the given size instead of adding to it.
     */
    public void setScanProgress(String path, long size) {
        scanningPathText.setText(path);
        scannedSize = size;
        String s = context.getString(R.string.scanned_trash_size, SizeFormatter.format(size));
        scanningSizeText.setText(s);
    }

    /**
     * SCAN_FINISH toggles only the alpha and finish layouts and leaves the other rows as the
     * previous state set them. The stop button listener is attached only in SCANNING.
     */
    public void setViewType(int num) {
        Logger.log("SpaceTopView", "initUI type=" + num);
        type = num;
        switch (num) {
            case SCANNING:
                alphaLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.GONE);
                circleContainer.setVisibility(View.VISIBLE);
                scanningLayout.setVisibility(View.VISIBLE);
                cleaningLayout.setVisibility(View.GONE);
                cleanFinishLayout.setVisibility(View.GONE);
                stopButton.setOnClickListener(clickListener);
                break;
            case SCAN_FINISH:
                alphaLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                break;
            case CLEANING:
                alphaLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.GONE);
                circleContainer.setVisibility(View.VISIBLE);
                scanningLayout.setVisibility(View.GONE);
                cleaningLayout.setVisibility(View.VISIBLE);
                cleanFinishLayout.setVisibility(View.GONE);
                break;
            case CLEAN_FINISH:
                alphaLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                circleLayout.setVisibility(View.VISIBLE);
                circleContainer.setVisibility(View.GONE);
                scanningLayout.setVisibility(View.GONE);
                cleaningLayout.setVisibility(View.GONE);
                cleanFinishLayout.setVisibility(View.VISIBLE);
                // The button and its click listener are set only in this state. The host passes
                // whether all was selected, so the button shows only when items were left to clean.
                if (continueHidden) {
                    continueButton.setVisibility(View.VISIBLE);
                    continueButton.setOnClickListener(clickListener);
                } else {
                    continueButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void setListener(SpaceCleanHost spaceCleanHost) {
        listener = spaceCleanHost;
    }

    /**
     * Example: 500 bytes left and a 700-byte item give -200, which is floored to 0 before display;
     * the log line runs before the floor.
     */
    public void updateCleanProgress(String path, long size) {
        cleaningPathText.setText(path);
        totalSizeToClean -= size;
        Logger.log("SpaceTopView", "updateSpaceCleanProgress mTotalSizeNeedClean=" + totalSizeToClean
                + " cleanedSize=" + SizeFormatter.format(size));
        if (totalSizeToClean < 0) {
            totalSizeToClean = 0;
        }
        cleaningSizeText.setText(SizeFormatter.format(totalSizeToClean));
    }


    /**
     * Status strings need at least three comma-separated fields, otherwise the method returns with
     * nothing updated. In CLEAN_FINISH the starting percentage comes from AppConfig's stored
     * status, read before the new status is built. Example: stored second field 55 and new field
     * 60 give preCleanPercent 45 and currentPercent 40. SCAN_FINISH reuses currentPercent from the
     * last SCANNING refresh.
     */
    public void refreshData(final boolean isCleanFinish, boolean isGetFromCache) {
        Logger.log("SpaceTopView", "refreshData isCleanFinish\uff1d" + isCleanFinish
                + " isGetFromCache=" + isGetFromCache);
        int preCleanPercent = 0;
        String status = null;
        if (type == CLEAN_FINISH) {
            status = AppConfig.getInstance(context).getPhoneStatus();
            String[] statusArray = status.split(",");
            if (statusArray.length < 3) {
                return;
            }

            preCleanPercent = 100 - Integer.parseInt(statusArray[1]);
        }

        status = TrashManager.getInstance(context).buildStatus(context, isCleanFinish, isGetFromCache);
        String[] statusArray = status.split(",");
        if (statusArray.length < 3) {
            return;
        }
        int percentUse = Integer.parseInt(statusArray[1]);

        switch (type) {
            case SCANNING:
                currentPercent = 100 - percentUse;
                break;
            case SCAN_FINISH:
                setPercentText(finishPercentText, currentPercent);
                setAvailableSpaceText(finishStorageText);

                // scannedSize itself is reduced, so every SCAN_FINISH refresh subtracts the latest
                // cleanedSize again.
                scannedSize = scannedSize - cleanedSize;
                String s = context.getString(R.string.scanned_trash_size,
                        SizeFormatter.format(scannedSize));
                finishTrashSizeText.setText(s);
                break;
            case CLEANING:
                cleaningSizeText.setText(SizeFormatter.format(totalSizeToClean));
                break;
            case CLEAN_FINISH:
                currentPercent = 100 - percentUse;
                preCleanedPercent = preCleanPercent;
                // Starts the countdown from preCleanedPercent toward currentPercent.
                handler.sendEmptyMessage(11);
                setAvailableSpaceText(finishStorageStateText);

                String cleanedText = SizeFormatter.format(cleanedSize);
                String cleanSpace = context.getString(R.string.clean_space, cleanedText);
                finishReleaseText.setText(cleanSpace);
                break;

        }
        updateBackground();
        // preCleanPercent stays 0 outside CLEAN_FINISH, but updateWave acts only in that state.
        updateWave(preCleanPercent);
        Logger.log("SpaceTopView", "mCurrentUsePercent=" + currentPercent);
    }

    /**
     * Removing message 11 stops the countdown, and clearing the listener keeps button clicks from
     * reaching the host.
     */
    public void release() {
        if (null != waveAnimator) {
            waveAnimator.stop();
        }
        if (null != handler) {
            handler.removeMessages(11);
            handler = null;
        }

        listener = null;
    }

    /**
     * The animation is loaded once and reused, and only the image changes between scanning and
     * cleaning; clearAnimation before startAnimation restarts it from the beginning.
     */
    public void startCleaningAnim(int resId) {
        Logger.log("SpaceTopView", "startCleaningCircleAnim");
        if (cleaningAnimation == null) {
            cleaningAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_trash_scan_clean);
            LinearInterpolator interpolator = new LinearInterpolator();
            cleaningAnimation.setInterpolator(interpolator);
        }

        circleImage.setImageResource(resId);
        circleImage.clearAnimation();
        circleImage.startAnimation(cleaningAnimation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        alphaLayout = (RelativeLayout) findViewById(R.id.clean_top_alpha_rl);
        circleLayout = (RelativeLayout) findViewById(R.id.clean_circle_rl);
        waveView = (MultiShapeWaveView) findViewById(R.id.clean_wave);
        progressText = (TextView) findViewById(R.id.clean_progress);
        circleContainer = (LinearLayout) findViewById(R.id.scan_clean_circle_ll);
        circleImage = (ImageView) findViewById(R.id.scan_clean_circle);
        scanningLayout = (LinearLayout) findViewById(R.id.scanning_ll);
        scanningSizeText = (TextView) findViewById(R.id.scanning_trash_size);
        scanningPathText = (TextView) findViewById(R.id.scanning_path);
        stopButton = (Button) findViewById(R.id.scanning_stop_btn);
        finishLayout = (LinearLayout) findViewById(R.id.scan_finish_ll);
        finishPercentText = (TextView) findViewById(R.id.scan_finish_percent);
        finishStorageText = (TextView) findViewById(R.id.scan_finish_storage_state);
        finishTrashSizeText = (TextView) findViewById(R.id.scan_finish_trash_size);
        cleaningLayout = (LinearLayout) findViewById(R.id.cleaning_ll);
        cleaningSizeText = (TextView) findViewById(R.id.cleaning_size);
        cleaningPathText = (TextView) findViewById(R.id.cleaning_path);
        cleanFinishLayout = (LinearLayout) findViewById(R.id.clean_finish_ll);
        finishStorageStateText = (TextView) findViewById(R.id.clean_finish_storage_state);
        finishReleaseText = (TextView) findViewById(R.id.clean_finish_release);
        continueButton = (Button) findViewById(R.id.clean_continue_btn);
    }

    /**
     * Stores the inverse, which takes effect at the next setViewType(CLEAN_FINISH).
     */
    public void setCleanContinueBtnVisible(boolean isVisible) {
        continueHidden = !isVisible;
    }

    /**
     * refreshData reads it for the released-space text and subtracts it from scannedSize in
     * SCAN_FINISH.
     */
    public void setCleanedSize(long l) {
        cleanedSize = l;
    }

    /**
     * Fades only the alpha layout, not the whole header; the activity ties this to drag progress.
     */
    public void setLayoutAlpha(float alpha) {
        com.nineoldandroids.view.ViewHelper.setAlpha(alphaLayout, alpha);
    }

    /**
     * Starting value that updateCleanProgress counts down and the CLEANING refresh displays.
     */
    public void setNeedCleanSize(long l) {
        totalSizeToClean = l;
    }
}
