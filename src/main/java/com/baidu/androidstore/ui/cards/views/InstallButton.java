/*
 * Renders an app's install control, either as a button or as a round progress bar with a percent
 * label, inside a LinearLayout. The size variant comes from a boolean styleable attribute or a
 * constructor flag, and it picks which layout is inflated. bind stores the card, the app model and
 * the cache key, then lets UiUtils2 draw the state. updateProgress later switches between bar and
 * button while the app downloads. A click is forwarded to the bound card, either a
 * ButtonCardAction or a plugin card.
 */
package com.baidu.androidstore.ui.cards.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.plugin.cards.BasePluginCard;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.ui.cards.views.appinfo.AppInfoConverter;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.RoundProgressBar;

public class InstallButton extends LinearLayout implements View.OnClickListener {

    private AppInfoOv appInfoOv;
    private View container;
    private RoundProgressBar progressBar;
    private Button installButton;
    private TextView percentText;
    /**
     * -1 never equals a real progress value, so the first call to updateProgress always applies.
     */
    private int lastProgress = -1;
    private Card card;
    private int position;
    private String bindTag;

    public InstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * 在代码中控制是否小尺寸
     * 
     * @param smallModel 是否小尺寸
     */
    public InstallButton(Context context, boolean smallModel) {
        super(context, null);
        initView(context, smallModel);
    }

    /**
     * Index 0 of the InstallButton styleable is the small-size flag; without attributes the
     * standard size is used.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        boolean smallModel = false;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    Styleable.InstallButton);
            smallModel = a.getBoolean(0, false);
            a.recycle();
        }
        initView(context, smallModel);
    }

    /**
     * Both variants inflate into this view and attach to it. The small one makes the whole layout
     * a centered, clickable background; the standard one stacks its children vertically from the
     * top.
     */
    private void initView(Context context, boolean smallModel) {
        Logger.debug("InstallButton", "smallModel:" + smallModel);
        int viewId = smallModel ? R.layout.card_install_button_small
                : R.layout.card_install_button;
        View v = null;
        if (smallModel) { // 初始化 item 小尺寸
            v = LayoutInflater.from(context).inflate(viewId, this, true);
            setBackgroundResource(R.drawable.btn_app_install_bg);
            setClickable(true);
            setGravity(Gravity.CENTER);
        } else { // 初始化标准尺寸
            v = LayoutInflater.from(context).inflate(viewId, this, true);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }

        progressBar = (RoundProgressBar) v
                .findViewById(R.id.rpb_app_install);
        percentText = ((TextView) v.findViewById(R.id.tv_app_percent));
        // The listener set in bind is on this view itself, so the view passed to onClick can be
        // cast to InstallButton.
        container = this;
        installButton = ((Button) v.findViewById(R.id.btn_app_install));
        installButton
                .setBackgroundDrawable(DrawableUtils.getDrawable(context,
                        R.drawable.btn_install_bg));
    }

    /**
     * Uses the variant that also writes the percent text when the inflated layout contains a
     * percent TextView.
     */
    public void refreshState() {
        if (percentText != null) {
            UiUtils2.updateDownloadButtonWithText(appInfoOv, installButton, progressBar, percentText);
        } else {
            UiUtils2.updateDownloadButton(appInfoOv, installButton, progressBar);
        }
    }

    /**
     * Ignored when nothing is bound, when the app is not downloading, or when the value has not
     * changed. Example: 45 shows the bar and "45%" and stores 45 in the model; -1 or 100 shows the
     * button again and leaves the model's progress as it was.
     */
    public void updateProgress(int progress) {
        if (appInfoOv == null)
            return;
        if (appInfoOv.getState() != AppState.DOWNLOADING)
            return;
        if (lastProgress == progress)
            return;

        lastProgress = progress;
        if (lastProgress < 0 || lastProgress >= 100) {
            installButton.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        } else {
            appInfoOv.setProgress(progress);
            if (percentText != null) {
                percentText.setText(progress + "%");
            }
            progressBar.setVisibility(VISIBLE);
            installButton.setVisibility(GONE);
            progressBar.setProgress(progress);

        }
    }

    /**
     * appInfoOv must not be null, since its cache key is read at once. getBindTag returns the key
     * captured here. With an empty package name the view is made unclickable and the button state
     * is not redrawn.
     */
    public void bind(Card card, AppInfoOv appInfoOv, int position) {
        this.card = card;
        this.position = position;
        this.appInfoOv = appInfoOv;
        this.bindTag = this.appInfoOv.getCacheKey();

        if (!TextUtils.isEmpty(this.appInfoOv.getPackageName())) {
            container.setClickable(true);
            container.setOnClickListener(this);
            if (percentText != null) {
                UiUtils2.updateDownloadButtonWithText(this.appInfoOv, installButton, progressBar,
                        percentText);
            } else {
                UiUtils2.updateDownloadButton(this.appInfoOv, installButton, progressBar);
            }
        } else {
            container.setClickable(false);
        }
    }

    public AppInfoOv getAppInfoOv() {
        return appInfoOv;
    }

    /**
     * Returns an empty string before the first bind.
     */
    public String getAppKey() {
        return appInfoOv == null ? "" : appInfoOv.getCacheKey();
    }

    public String getBindTag() {
        return bindTag;
    }

    @Override
    public void onClick(View v) {
        if (card != null) {
            if (card instanceof ButtonCardAction) {
                final ButtonCardAction buttonCard = (ButtonCardAction) card;
                buttonCard.onAppButtonClicked((InstallButton) v, appInfoOv,
                        buttonCard.getPosition());
            } else if (card instanceof BasePluginCard) {
                // 如果是插件卡片，那此处的操作视为视图操作，交由插件不在主程序内部处理
                ((BasePluginCard) card).dispatchCardAppButtonClicked(v,
                        AppInfoConverter.convert(appInfoOv), card.getPosition());
            }
        }
    }

}
