package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * Vertical app tile: icon, name, size or struck-out price, and an install button. A click is
 * handed to the card.
 */
public class AppVerticalCardView extends FrameLayout {

    RecyclingImageView iconView;
    TextView nameView;
    TextView sizeView;
    InstallButton installButton;
    AppInfoOv appInfo;

    int position;
    public InstallCard card;

    public AppVerticalCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing the parent keeps the XML root's layout params, and the view is then added
        // explicitly.
        View containerView = LayoutInflater.from(context).inflate(R.layout.card_app_vertical_view, this, false);
        addView(containerView);

        bindViews(containerView);

        containerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until both setCard and bindData have run.
                if (card != null && appInfo != null) {
                    card.handleClick(AppVerticalCardView.this, appInfo, position);
                }
            }
        });
    }

    public void bindViews(View view) {
        iconView = (RecyclingImageView) view.findViewById(R.id.iv_gv_app_icon);
        // Placeholder until bindData loads an icon. An empty icon URL leaves whatever image is
        // already shown.
        iconView.setImageDrawable(DrawableUtils.getDrawable(getResources(), R.drawable.icon_no_default));
        nameView = (TextView) view.findViewById(R.id.tv_gv_app_name);
        sizeView = (TextView) view.findViewById(R.id.tv_gv_app_size);
        installButton = (InstallButton) view.findViewById(R.id.installButton);
    }

    /**
     * appInfo must not be null. With a null card the button is bound but not registered with any
     * card.
     */
    public void bindData(AppInfoOv appInfo, int position) {
        this.appInfo = appInfo;
        nameView.setText(appInfo.getName());

        this.position = position;

        String bindTag = installButton.getBindTag();
        // As in AppCardView: remove and register only when the button's tag differs from this
        // app's cache key.
        boolean isUnbound = !TextUtils.equals(bindTag, appInfo.getCacheKey());
        if (isUnbound && card != null) {
            card.removeButton(installButton);
        }
        installButton.bind(card, appInfo, position);
        if (isUnbound && card != null) {
            card.putButton(appInfo.getCacheKey(), installButton);
        }

        String crackPrice = appInfo.getCrackPrice();
        if (TextUtils.isEmpty(crackPrice)) {
            String sizeText = UiUtils2.formatSize(appInfo.getSize());
            sizeView.setText(sizeText);
        } else {
            // E.g. crackPrice "$1.99" gives "$1.99 " plus the free text: chars 0–5 are struck
            // through, and green runs from index 6 to the end.
            String priceLine = crackPrice + " " + getResources().getString(R.string.txt_download_free);
            SpannableString ss = new SpannableString(priceLine);
            final int start = crackPrice.length() + 1;
            StrikethroughSpan line = new StrikethroughSpan();
            ss.setSpan(line, 0, crackPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.color_green_2_0));
            ss.setSpan(color, start, priceLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sizeView.setText(ss);
        }

        String iconUrl = appInfo.getIcon();
        if (!TextUtils.isEmpty(iconUrl)) {
            iconView.setImageUrl(iconUrl);
        }
    }

    public AppInfoOv getAppInfo() {
        return appInfo;
    }

    public void setCard(InstallCard card) {
        this.card = card;
    }
}
