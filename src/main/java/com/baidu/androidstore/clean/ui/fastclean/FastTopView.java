/*
 * Draws the top panel of the cleaning screen in three layouts chosen by setMode: before cleaning,
 * with a wave-filled circle and a clean button; during cleaning, with a spinning image and a
 * running size; and after cleaning, with the amount freed. refreshData reads a comma-separated
 * status from TrashManager, turns its storage or memory figure into usePercent, and uses that to
 * pick texts, backgrounds and the wave level. In the finished mode it also reads the previous
 * status from AppConfig and, through handler message 11, counts the shown percentage down from the
 * old usage to the new one. setMode should come before refreshData, since the mode decides which
 * branch runs.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.waveview.MultiShapeWaveView;
import com.baidu.androidstore.widget.waveview.WaveShape;

public class FastTopView extends RelativeLayout {

    Context context;
    // 背景
    private RelativeLayout alphaLayout;
    // 圆圈
    private RelativeLayout circleLayout;
    // 水波动画
    private MultiShapeWaveView waveView;
    private MultiShapeWaveHelper waveAnim;
    // 百分比数字
    private TextView progressText;
    // 存储空间或内存
    private TextView progressDescText;
    // 清理中圆圈
    private LinearLayout cleaningCircleLayout;
    // 清理中动画
    private ImageView cleaningCircleImage;
    // 清理前布局
    private LinearLayout startLayout;
    // 健康状态
    private TextView stateDescText;
    // 清理按钮
    private Button cleanButton;
    // 清理中布局
    private LinearLayout cleaningLayout;
    // 扫描大小
    private TextView trashSizeText;
    // 扫描描述
    private TextView trashDescText;
    // 清理完成布局
    private LinearLayout cleanedLayout;
    // 清理空间大小
    private TextView cleanedSpaceText;
    // 清理状态描述
    private TextView cleanedStateDescText;

    /**
     * Current layout mode, one of the MODE_ constants; refreshData and startWaveAnim branch on it.
     */
    private int mode;

    private long cleanSizeAccumulated; // 记录要清理的文件大小
    /**
     * Starts equal to the accumulated scan total and is lowered as items are cleaned, never below
     * zero. setCleanSize can overwrite it, and the finished layout reports it as the storage
     * freed.
     */
    private long totalSizeNeedClean; // 记录要清理的文件大小

    // 记录清理进度
    int targetPercent;
    /**
     * Usage shown by the panel, computed as 100 minus the storage or memory figure from the
     * status. targetPercent is the value the countdown is currently showing.
     */
    int usePercent;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the clean button is handled. The cast requires this view to be inflated with an
            // Activity context, and two statistics entries are recorded after the launch.
            if (v.getId() == R.id.clean_now_btn) {
                FastCleanActivity.launchForResult((Activity) context);
                ActionDataManager.putInt(context, 82331303);
                ActionDataManager.setString(context, 68131267, TrashManager.getInstance(context).buildStatusKey(false));
            }
        }
    };

    // 清理动画
    private Animation cleaningAnimation = null;

    public FastTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the context is stored here; child views are bound later in onFinishInflate.
        this.context = context;
    }

    /**
     * 更新描述语句
     *
     * @param isGetFromCache 是否显示存储空间状态
     * @param build 状态编号
     */
    private void updateTexts(final boolean isGetFromCache, int build) {
        // Each status code selects a pair of strings, one shown before cleaning and one after.
        // Codes 1, 3, 7 and 9 pick storage strings, and 2, 4, 8 and 10 pick memory strings.
        int cleanedStateResId = 0;
        int stateResId = 0;
        switch (build) {
            case 1:
                stateResId = R.string.storage_free_percent1;
                cleanedStateResId = R.string.cleaned_storage_free_percent;
                break;
            case 3:
                stateResId = R.string.storage_free_percent2;
                cleanedStateResId = R.string.cleaned_storage_free_percent;
                break;
            case 7:
                stateResId = R.string.storage_free_percent3;
                cleanedStateResId = R.string.storage_free_percent4;
                break;
            case 9:
                stateResId = R.string.storage_free_percent4;
                cleanedStateResId = R.string.storage_free_percent4;
                break;
            case 2:
                stateResId = R.string.memory_free_percent1;
                cleanedStateResId = R.string.memory_free_percent4;
                break;
            case 4:
                stateResId = R.string.memory_free_percent2;
                cleanedStateResId = R.string.memory_free_percent4;
                break;
            case 8:
                stateResId = R.string.memory_free_percent3;
                cleanedStateResId = R.string.memory_free_percent4;
                break;
            case 10:
                cleanedStateResId = R.string.memory_free_percent4;
                stateResId = R.string.memory_free_percent4;
                break;
        }
        // 描述状态
        stateDescText.setText(context.getString(stateResId));
        // 清理完成后状态
        cleanedStateDescText.setText(context.getString(cleanedStateResId));

        // The label follows whether storage is shown, not the status code.
        if (isGetFromCache) {
            progressDescText.setText(context.getString(R.string.storage));
        } else {
            progressDescText.setText(context.getString(R.string.memory));
        }
    }

    /**
     * 更新背景
     *
     * @param isCleanFinish  是否清理完成
     * @param isGetFromCache 是否显示存储空间状态
     */
    private void updateBackground(boolean isCleanFinish, boolean isGetFromCache) {
        // After cleaning, storage usage above 80 keeps the 80 background, while memory always uses
        // the lowest background.
        if (isCleanFinish) {
            // 清理完成后背景和清理前背景不同
            if (isGetFromCache) {
                if (usePercent <= 80) {
                    DrawableUtils.setBackground(this, R.drawable.clean_top_bg_0);
                } else {
                    DrawableUtils.setBackground(this, R.drawable.clean_top_bg_80);
                }
            } else {
                DrawableUtils.setBackground(this, R.drawable.clean_top_bg_0);
            }
        } else {
            // Before cleaning, usage falls into bands below 60, 60 to 79, 80 to 89, and everything
            // else (negative values included), each with a matching background and button. For
            // example, 72 picks the 60 pair.
            if (usePercent >= 0 && usePercent < 60) {
                DrawableUtils.setBackground(this, R.drawable.clean_top_bg_0);
                cleanButton.setBackgroundResource(R.drawable.btn_clean_0);
            } else if (usePercent >= 60 && usePercent < 80) {
                DrawableUtils.setBackground(this, R.drawable.clean_top_bg_60);
                cleanButton.setBackgroundResource(R.drawable.btn_clean_60);
            } else if (usePercent >= 80 && usePercent < 90) {
                DrawableUtils.setBackground(this, R.drawable.clean_top_bg_80);
                cleanButton.setBackgroundResource(R.drawable.btn_clean_80);
            } else {
                DrawableUtils.setBackground(this, R.drawable.clean_top_bg_90);
                cleanButton.setBackgroundResource(R.drawable.btn_clean_90);
            }
        }
    }

    /**
     * 启动动画，显示清理结果
     */
    private void startWaveAnim(int mPercent) {
        // The wave starts at the current usePercent level. A new helper replaces the previous one,
        // which is stopped first.
        waveView.setShapeType(WaveShape.CIRCLE);
        waveView.setWaveColor(getResources().getColor(R.color.color_clean_wave_behind),
                getResources().getColor(R.color.color_clean_wave_front));
        waveView.setWaterLevelRatio((float) (usePercent / 100.0));
        waveView.setWaveShiftRatio(1.f);

        if (waveAnim != null) {
            waveAnim.stop();
        }
        waveAnim = new MultiShapeWaveHelper(waveView);
        // Before cleaning, the water level animates to 0. After cleaning, it animates to mPercent,
        // which refreshData passes as the old usage. In the progress mode no wave is started.
        if (mode == MODE_CLEAN_BEFORE) {
            waveAnim.stop();
            waveAnim.animateWaterLevel(0.f);
            waveAnim.startWave();
        } else if (mode == MODE_CLEAN_FINISHED) {
            waveAnim.stop();
            waveAnim.animateWaterLevel((float) (mPercent / 100.0));
            waveAnim.startWave();
        }
    }

    /**
     * 显示百分比
     */
    final void showPercent(int percent) {
        String percentString = context.getString(R.string.phone_percent, percent);
        // Only the first percent sign is shrunk to half size. If the formatted string has no
        // percent sign, the view is left as it was.
        int index = percentString.indexOf("%");
        if (index == -1) {
            return;
        }
        Spannable sp = new SpannableString(percentString);
        sp.setSpan(new RelativeSizeSpan(0.5f),
                index,
                index + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressText.setText(sp);
    }

    /**
     * 结束清理中动画
     */
    public void stopCleaningAnim() {
        Logger.log("FastTopView", "stopCleaningCircleAnim");
        // Dropping the cached animation makes the next startCleaningAnim load it again.
        cleaningCircleImage.clearAnimation();
        cleaningAnimation = null;
    }

    /**
     * 设置扫描状态
     */
    public void setDescText(String desc) {
        trashDescText.setText(desc);
    }

    /**
     * 设置普通清理完成动画播放完成后，界面调用的函数 用于清理完成后更新界面
     */
    public void refreshData(boolean isCleanFinish, boolean isGetFromCache) {
        Logger.log("FastTopView", "refreshData isCleanFinish＝" + isCleanFinish + " isGetFromCache="
                + isGetFromCache);
        // The old values stay 0 outside the finished mode, so startWaveAnim receives 0 there.
        int oldUsePercent = 0;
        int oldStoragePercent = 0;
        int oldMemoryPercent = 0;
        if (mode == MODE_CLEAN_FINISHED) {
            String oldPhoneStatus = AppConfig.getInstance(context).getPhoneStatus();
            // The stored status needs at least three comma-separated fields, or the refresh stops
            // here. A field that is not a number makes Integer.parseInt throw.
            String[] lastStatus = oldPhoneStatus.split(",");
            if (lastStatus.length < 3) {
                return;
            }
            oldStoragePercent = Integer.parseInt(lastStatus[1]);
            oldMemoryPercent = Integer.parseInt(lastStatus[2]);
        }

        String status = TrashManager.getInstance(context).buildStatus(context, isCleanFinish, isGetFromCache);
        // The current status is read as a code, a storage figure and a memory figure; fewer than
        // three fields ends the refresh.
        String[] mCurrentStatus = status.split(",");
        if (mCurrentStatus.length < 3) {
            return;
        }

        int build = Integer.parseInt(mCurrentStatus[0]);

        final int storagePercent = Integer.parseInt(mCurrentStatus[1]);
        final int memoryPercent = Integer.parseInt(mCurrentStatus[2]);

        // This flag decides between storage and memory figures for the button, the percentages and
        // the texts.
        boolean showStorage = TrashManager.getInstance(context).isShowStorage();
        if (mode == MODE_CLEAN_BEFORE) {
            // 清理按钮文字和背景
            if (showStorage) {
                cleanButton.setText(context.getString(R.string.clean_now));
                usePercent = 100 - storagePercent;
            } else {
                cleanButton.setText(context.getString(R.string.speedup));
                usePercent = 100 - memoryPercent;
            }

            if (isCleanFinish) {
                cleanButton.setVisibility(View.GONE);
            }
            showPercent(usePercent);
        } else if (mode == MODE_CLEAN_PROGRESS) {
            // During cleaning only usePercent is updated. No percentage text is set in this mode.
            if (showStorage) {
                usePercent = 100 - storagePercent;
            } else {
                usePercent = 100 - memoryPercent;
            }
        } else if (mode == MODE_CLEAN_FINISHED) {
            if (showStorage) {
                oldUsePercent = 100 - oldStoragePercent;
                usePercent = 100 - storagePercent;
                cleanedSpaceText.setText(context.getString(R.string.cleaned_storage,
                        SizeFormatter.format(totalSizeNeedClean)));
            } else {
                oldUsePercent = 100 - oldMemoryPercent;
                usePercent = 100 - memoryPercent;
                // Memory freed is the drop in usage, so an old usage of 85 and a new one of 70
                // gives "15%".
                String free = (oldUsePercent - usePercent) + "%";
                cleanedSpaceText.setText(context.getString(R.string.cleaned_memory,
                        free));
            }
            // The countdown starts at the old usage, and message 11 steps it down to usePercent.
            targetPercent = oldUsePercent;
            handler.sendEmptyMessage(11);
        }

        updateTexts(showStorage, build);
        updateBackground(isCleanFinish, showStorage);
        startWaveAnim(oldUsePercent);
        Logger.log("FastTopView", "mCurrentUsePercent=" + usePercent);
    }

    /**
     * 停止动画
     */
    public void release() {
        // The handler is nulled here, so refreshData in the finished mode must not run after
        // release, because it sends through that handler.
        stopCleaningAnim();
        if (waveAnim != null) {
            waveAnim.stop();
            waveAnim = null;
        }
        if (handler != null) {
            handler.removeMessages(11);
            handler = null;
        }
    }

    /**
     * 逐步更新显示百分比的 Handler
     */
    Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this view.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11://更新显示百分比
                    // With targetPercent 85 and usePercent 70, it shows 85, 84, and so on down to
                    // 71 at 100 ms intervals. It then shows 70 once and stops, after about 1.5 s.
                    if (targetPercent > usePercent) {
                        showPercent(targetPercent);

                        targetPercent = targetPercent - 1;
                        handler.sendEmptyMessageDelayed(11, 100);
                    } else {
                        showPercent(targetPercent);
                    }
                    break;
            }
        }
    };

    /**
     * 启动清理中圆圈的动画
     */
    public void startCleaningAnim(int imageResId) {
        Logger.log("FastTopView", "startCleaningCircleAnim");
        // The animation is loaded once and reused, with a linear interpolator for a constant spin.
        if (cleaningAnimation == null) {
            cleaningAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.anim_trash_scan_clean);
            LinearInterpolator lirInterpolator = new LinearInterpolator();
            cleaningAnimation.setInterpolator(lirInterpolator);
        }

        // The image can change on each call. Clearing first makes the animation restart from its
        // beginning.
        cleaningCircleImage.setImageResource(imageResId);
        cleaningCircleImage.clearAnimation();
        cleaningCircleImage.startAnimation(cleaningAnimation);
    }

    /**
     * 打开关闭不同模式下的布局
     */
    public static final int MODE_CLEAN_BEFORE = 1;
    public static final int MODE_CLEAN_PROGRESS = 2;
    public static final int MODE_CLEAN_FINISHED = 4;

    /**
     * Shows only the layouts of the chosen mode. Only the before mode attaches the click listener,
     * and the finished mode also hides the cleaning image itself. Other values change only the
     * field.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_CLEAN_BEFORE:
                circleLayout.setVisibility(View.VISIBLE);
                cleaningCircleLayout.setVisibility(View.GONE);
                startLayout.setVisibility(View.VISIBLE);
                cleaningLayout.setVisibility(View.GONE);
                cleanedLayout.setVisibility(View.GONE);
                cleanButton.setOnClickListener(clickListener);
                break;
            case MODE_CLEAN_PROGRESS:
                circleLayout.setVisibility(View.GONE);
                cleaningCircleLayout.setVisibility(View.VISIBLE);
                startLayout.setVisibility(View.GONE);
                cleaningLayout.setVisibility(View.VISIBLE);
                cleanedLayout.setVisibility(View.GONE);
                break;
            case MODE_CLEAN_FINISHED:
                circleLayout.setVisibility(View.VISIBLE);
                cleaningCircleImage.setVisibility(View.GONE);
                cleaningCircleLayout.setVisibility(View.GONE);
                startLayout.setVisibility(View.GONE);
                cleaningLayout.setVisibility(View.GONE);
                cleanedLayout.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All views are bound here, and every other method assumes inflation has already happened.
        alphaLayout = (RelativeLayout) findViewById(R.id.clean_top_alpha_rl);
        circleLayout = (RelativeLayout) findViewById(R.id.clean_circle_rl);
        waveView = (MultiShapeWaveView) findViewById(R.id.clean_wave);
        progressText = (TextView) findViewById(R.id.clean_progress);
        progressDescText = (TextView) findViewById(R.id.clean_progress_desc);
        cleaningCircleLayout = (LinearLayout) findViewById(R.id.cleaning_circle_rl);
        cleaningCircleImage = (ImageView) findViewById(R.id.cleaning_circle);
        startLayout = (LinearLayout) findViewById(R.id.clean_start_rl);
        stateDescText = (TextView) findViewById(R.id.clean_state_desc);
        cleanButton = (Button) findViewById(R.id.clean_now_btn);
        cleaningLayout = (LinearLayout) findViewById(R.id.cleaning_rl);
        trashSizeText = (TextView) findViewById(R.id.trash_size);
        trashDescText = (TextView) findViewById(R.id.trash_desc);
        cleanedLayout = (LinearLayout) findViewById(R.id.cleaned_rl);
        cleanedSpaceText = (TextView) findViewById(R.id.cleaned_space);
        cleanedStateDescText = (TextView) findViewById(R.id.cleaned_state_desc);
    }

    /**
     * 累加扫描到的大小，并更新顶部扫描大小显示
     *
     * @param size 新增的文件大小
     */
    public void addCleanSize(long size) {
        // Each scanned size raises the accumulated total and resets the remaining total to it. For
        // example, adding 3 MB to 5 MB shows 8 MB.
        cleanSizeAccumulated += size;
        totalSizeNeedClean = cleanSizeAccumulated;
        String neadCleaningString = context.getString(R.string.need_cleaning, SizeFormatter
                .format(cleanSizeAccumulated));
        trashSizeText.setText(neadCleaningString);
    }

    /**
     * 清理过程中，更新顶部待清理大小说明
     *
     * @param size 已清理的文件大小
     */
    public void updateCleanProgress(long size) {
        // The description is cleared while cleaning. The remaining total is clamped at zero, so 2
        // MB remaining minus 3 MB cleaned shows 0.
        trashDescText.setText("");
        totalSizeNeedClean -= size;
        Logger.log("FastTopView", "updateFastCleanProgress mTotalSizeNeedClean=" + totalSizeNeedClean + " size="
                + size);
        if (totalSizeNeedClean < 0) {
            totalSizeNeedClean = 0;
        }
        String neadCleaningString = context.getString(R.string.need_cleaning, SizeFormatter
                .format(totalSizeNeedClean));
        trashSizeText.setText(neadCleaningString);
    }

    /**
     * 设置清理大小
     */
    public void setCleanSize(long cleanSize) {
        // The accumulated total is left unchanged, so the next addCleanSize replaces this value.
        totalSizeNeedClean = cleanSize;
    }

    public void setLayoutAlpha(float alpha) {
        // The alpha is applied to the background layer only, through the animation library's view
        // helper.
        com.nineoldandroids.view.ViewHelper.setAlpha(alphaLayout, alpha);
    }
}
