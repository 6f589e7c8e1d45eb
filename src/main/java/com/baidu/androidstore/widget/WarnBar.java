/*
 * A FrameLayout that inflates a warning-bar layout into itself on demand and then configures its
 * icon, icon text, description and close button. inflateLayout must run first because it caches
 * the child views; the setters for those views do nothing while the view they need is still null.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;

public class WarnBar extends FrameLayout {

    private static final String TAG = WarnBar.class.getSimpleName();
    private Context context;
    /**
     * Guards inflateLayout so the layout is added to this view only once.
     */
    private boolean inflated = false;
    private TextView iconText;
    private ImageButton closeButton;
    private TextView descText;
    private ImageView icon;
    private View iconLayout;

    public WarnBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public void inflateLayout(int resId) {

        // Inflation happens only on the first call; a later call with another resId adds nothing,
        // and the lookups below still run against the first layout.
        if (!inflated) {
            LayoutInflater.from(context).inflate(resId, this, true);
            inflated = true;
        }

        iconLayout = findViewById(R.id.war_bar_icon_layout);

        icon = (ImageView) findViewById(R.id.war_bar_icon);
        // The layout must contain war_bar_icon, since this call dereferences it without a null
        // check.
        icon.setDrawingCacheEnabled(false);

        iconText = (TextView) findViewById(R.id.war_bar_icon_text);
        descText = (TextView) findViewById(R.id.txt_desc);
        closeButton = (ImageButton) findViewById(R.id.btn_close);

    }

    public TextView getDescTextView() {
        return descText;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    /**
     * WarnBar的左边icon初始化
     *
     * @param iconImg
     *            :icon图标的id
     */
    public void setBarIconImageLeft(int iconImg) {
        if (null != icon) {
            icon.setBackgroundResource(iconImg);
        }
    }

    /**
     * 设置WarnBar右边的关闭按钮的图片
     *
     * @param buttonImg
     *            ：按钮的image资源id
     */
    public void setBarIconImageRight(int buttonImg) {
        if (null != closeButton) {
            closeButton.setImageResource(buttonImg);
        }
    }

    /**
     * 设置左边图标上的text文字
     *
     * @param text
     *            ：文本内容
     */
    public void setBarIconImageText(String text) {
        if (null == iconText) {
            return;
        }

        // Null or empty text hides the icon text instead of showing an empty label.
        if (!TextUtils.isEmpty(text)) {
            iconText.setText(text);
            iconText.setVisibility(View.VISIBLE);

        } else {
            iconText.setVisibility(View.GONE);
        }
    }

    /**
     * warnBar是否显示icon图标
     *
     * @param flag
     */
    public void setBarIconShow(boolean flag) {
        // Only hiding is handled: passing true does not make a hidden icon visible again.
        if (!flag) {
            if (null != iconLayout) {
                iconLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置warnBar的文字描述
     *
     * @param resId
     *            :文字的string资源
     */
    public void setDescTest(int resId) {
        if (null != descText) {
            descText.setText(resId);
        }
    }

    /**
     * 设置warnBar的点击事件
     *
     * @param outerLi
     *            ：点击监听器
     */
    public void setWarnBarClickListener(OnClickListener outerLi) {
        // A null listener is ignored, so this cannot clear a listener set earlier.
        if (null != outerLi) {
            setOnClickListener(outerLi);
        }
    }

    /**
     * 设置warnBar中的关闭按钮的点击事件
     *
     * @param closeLi
     *            ：关闭按钮的点击监听器
     */
    public void setWarnBarCloseBtnClickListener(OnClickListener closeLi) {
        // Logs the listener and the button's hash code, or null when the button has not been
        // found.
        Logger.log(TAG, "setCloseLi:" + closeLi + " btn:"
                + (null != closeButton ? closeButton.hashCode() : "null"));
        if (null != closeLi && null != closeButton) {
            closeButton.setOnClickListener(closeLi);
        }
    }
}
