/*
 * A compound view for one app's install control. It combines a button, a round progress bar and,
 * in layouts that include it, a percent label. The constructor inflates either the small or the
 * full layout. bind then attaches the card, the app info and a tag, and enables clicks only for
 * apps that have a download value. refreshState and updateProgress redraw the view from the app's
 * state, and onClick passes the click back to the bound card.
 */
package com.baidu.androidstore.cards.core.view;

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

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.plugin.AppInfoOvConverter;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.plugin.cards.BasePluginCard;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.RoundProgressBar;

public class InstallButton extends LinearLayout implements View.OnClickListener {

    private int position;
    private Card card;
    private AppInfoOv appInfo;

    /**
     * Starts at -1 so that the first real progress value always differs and is applied.
     */
    private int progress = -1;

    private Button installButton;
    private RoundProgressBar progressBar;
    private TextView percentText;

    private String bindTag;

    private View container;

    public InstallButton(Context context, boolean smallModel) {
        super(context, null);
        initView(context, smallModel);
    }

    public InstallButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttrs(context, attributeSet);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        boolean smallModel = false;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    Styleable.InstallButton);
            // Reads index 0 of the styleable array as the small-layout flag, which defaults to
            // false when no attributes are given.
            smallModel = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
        initView(context, smallModel);
    }

    private void initView(Context context, boolean smallModel) {
        Logger.debug("InstallButton", "smallModel:" + smallModel);
        int layoutId = smallModel
                ? R.layout.card_install_button_small : R.layout.card_install_button;
        View view;
        if (smallModel) {
            view = LayoutInflater.from(context).inflate(layoutId, this, true);
            // Only the small layout makes the whole view clickable with its own background. The
            // full layout stacks its children vertically.
            setBackgroundResource(R.drawable.btn_app_install_bg);
            setClickable(true);
            setGravity(Gravity.CENTER);
        } else {
            view = LayoutInflater.from(context).inflate(layoutId, this, true);
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }

        progressBar = (RoundProgressBar) view.findViewById(R.id.rpb_app_install);
        percentText = (TextView) view.findViewById(R.id.tv_app_percent);
        // Clicks are wired on the view itself, and onClick later casts the clicked view back to
        // InstallButton.
        container = this;
        installButton = (Button) view.findViewById(R.id.btn_app_install);
        installButton.setBackgroundDrawable(DrawableUtils.getDrawable(getResources(), R.drawable.btn_install_bg));
    }

    public void refreshState() {
        // percentText is null when the inflated layout has no percent label, and that decides
        // which UiUtils2 variant draws the state.
        if (percentText != null) {
            UiUtils2.updateDownloadButtonWithText(appInfo, installButton,
                    progressBar, percentText);
        } else {
            UiUtils2.updateDownloadButton(appInfo, installButton, progressBar);
        }
    }

    public void updateProgress(int progress) {
        // Runs only while the app is downloading and the value has changed, so repeated equal
        // values do nothing.
        if (appInfo != null
                && appInfo.getState() == AppState.DOWNLOADING
                && this.progress != progress) {
            this.progress = progress;
            // Out-of-range values are still stored in this.progress but not in appInfo. For
            // example, 42 shows the bar and "42%", while 100 or -1 shows the button again.
            if (progress < 0 || progress >= 100) {
                installButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                appInfo.setProgress(progress);
                if (null != percentText) {
                    percentText.setText(progress + "%");
                }
                progressBar.setVisibility(View.VISIBLE);
                installButton.setVisibility(View.GONE);
                progressBar.setProgress(progress);
            }
        }
    }

    public void bind(Card c, AppInfoOv appInfo, int position) {
        this.card = c;
        this.position = position;
        this.appInfo = appInfo;
        // appInfo must not be null, because getCacheKey is called on it directly.
        bindTag = this.appInfo.getCacheKey();
        // Only apps with a non-empty download value get a click listener and a state refresh.
        // Others are made non-clickable and keep their current look.
        if (!TextUtils.isEmpty(this.appInfo.getDownloadInner())) {
            container.setClickable(true);
            container.setOnClickListener(this);

            if (null != percentText) {
                UiUtils2.updateDownloadButtonWithText(this.appInfo,
                        installButton, progressBar, percentText);
            } else {
                UiUtils2.updateDownloadButton(this.appInfo, installButton,
                        progressBar);
            }
        } else {
            container.setClickable(false);
        }
    }

    public AppInfoOv getAppInfoOv() {
        return appInfo;
    }

    public String getAppKey() {
        // Returns an empty string before bind has supplied an app.
        return appInfo == null ? "" : appInfo.getCacheKey();
    }

    public String getBindTag() {
        return bindTag;
    }

    @Override
    public void onClick(View v) {
        if (card == null) {
            return;
        }
        // InstallCard receives the view and the raw app info, while BasePluginCard receives a
        // proxy converted from it. In both cases the position comes from the card, not from the
        // position field.
        if (this.card instanceof InstallCard) {
            InstallCard installCard = (InstallCard) this.card;
            installCard.handleButtonClick((InstallButton) v, appInfo, installCard.getPosition());
        } else if (card instanceof BasePluginCard) {
            ((BasePluginCard) this.card).dispatchCardAppButtonClicked(v,
                    AppInfoOvConverter.toProxy(appInfo), card.getPosition());
        }
    }
}
