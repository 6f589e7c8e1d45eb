package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.entrance.StrategyEntranceView;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.ColorTag;
import com.baidu.androidstore.model.UserComment;
import com.baidu.androidstore.plugin.cards.BasePluginCard;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.RotateTextView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

/**
 * App row: icon, name, size or download count, rating stars, colour tags, install button, and one
 * of strategy entry, hot comment or brief.
 */
public class AppCardView extends RelativeLayout {

    public String appName;
    public RecyclingImageView logoView;
    public TextView nameView;
    public TableRow levelRow;
    public View sizeDownloadLayout;
    public TextView downloadNumView;
    public TextView sizeView;
    public TextView downloadedView;
    public RotateTextView hotTagView;
    public TextView extTagView;
    public ImageView sizeLineView;
    public View zeroArrowView;
    public TextView zeroSizeView;
    public TextView briefView;
    public View wifiLayout;
    public InstallButton installButton;

    public int starSize;
    public StrategyEntranceView entranceHelper;
    public ViewStub hotCommentStub;
    public View hotCommentView;
    public TextView hotCommentContent;
    public TextView hotCommentName;
    public Card card;

    public AppCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public AppCardView(Context context, boolean showBackground, int paddingLeft, int paddingRight, int logoImageSize, boolean isLogoImageCenterInParent) {
        super(context, null);

        initStyle(context, showBackground, paddingLeft, paddingRight, logoImageSize, isLogoImageCenterInParent);
    }

    /**
     * Attributes are read by index: 0 background, 1 logo size, 2 centre logo vertically, 3 left
     * padding, 4 right padding.
     */
    protected void initAttributes(Context context, AttributeSet attrs) {
        View containerView = LayoutInflater.from(context).inflate(R.layout.card_app_view, this, true);
        bindViews(containerView);

        final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AppCardView);
        final boolean showBackground = a.getBoolean(0, true);
        // -1 means unset and is replaced by card_margin_space below. A logo size of 0 keeps the
        // layout's size.
        int paddingLeft = (int) a.getDimension(3, -1);
        final int paddingRight = (int) a.getDimension(4, -1);
        final int logoImageSize = (int) a.getDimension(1, 0);
        if (logoImageSize != 0) {
            logoView.getLayoutParams().width = logoImageSize;
            logoView.getLayoutParams().height = logoImageSize;
        }
        final boolean isLogoImageCenterInParent = a.getBoolean(2, false);
        if (isLogoImageCenterInParent) {
            ((RelativeLayout.LayoutParams) logoView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Every attribute must be read before recycle().
        a.recycle();

        if (showBackground) {
            containerView.findViewById(R.id.bg_with_selector).setBackgroundResource(R.drawable.list_item_bg);
        } else {
            containerView.findViewById(R.id.bg_with_selector).setBackgroundDrawable(null);
        }

        starSize = context.getResources().getDimensionPixelSize(
                R.dimen.dimen_star_size_2);

        // The later setPadding call overrides this one. Top and bottom padding always end up 0.
        if (paddingLeft == -1) {
            paddingLeft = getResources().getDimensionPixelSize(R.dimen.card_margin_space);
            setPadding(paddingLeft, 0, 0, 0);
        } else {
            setPadding(paddingLeft, 0, 0, 0);
        }

        if (paddingRight == -1) {
            int padding = getResources().getDimensionPixelSize(R.dimen.card_margin_space);
            setPadding(paddingLeft, 0, padding, 0);
        } else {
            setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    /**
     * Same setup as initAttributes, but values come from the arguments, with the same -1 and 0
     * meanings.
     */
    protected void initStyle(Context context, boolean showBackground, int paddingLeft, int paddingRight, int logoImageSize, boolean isLogoImageCenterInParent) {

        View containerView = LayoutInflater.from(context).inflate(R.layout.card_app_view, this, true);
        bindViews(containerView);

        if (logoImageSize != 0) {
            logoView.getLayoutParams().width = logoImageSize;
            logoView.getLayoutParams().height = logoImageSize;
        }
        if (isLogoImageCenterInParent) {
            ((RelativeLayout.LayoutParams) logoView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        }

        if (showBackground) {
            containerView.findViewById(R.id.bg_with_selector).setBackgroundResource(R.drawable.list_item_bg);
        } else {
            containerView.findViewById(R.id.bg_with_selector).setBackgroundDrawable(null);
        }

        starSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_star_size_2);

        if (paddingLeft == -1) {
            paddingLeft = getResources().getDimensionPixelSize(R.dimen.card_margin_space);
            setPadding(paddingLeft, 0, 0, 0);
        } else {
            setPadding(paddingLeft, 0, 0, 0);
        }

        if (paddingRight == -1) {
            final int padding = getResources().getDimensionPixelSize(R.dimen.card_margin_space);
            setPadding(paddingLeft, 0, padding, 0);
        } else {
            setPadding(paddingLeft, 0, paddingRight, 0);
        }
    }

    /**
     * Views checked for null later may be absent from the layout. Others, such as nameView,
     * levelRow, briefView and installButton, are used directly, so the layout must contain them.
     */
    protected void bindViews(View container) {
        logoView = (RecyclingImageView) container.findViewById(R.id.iv_app_logo);
        nameView = (TextView) container.findViewById(R.id.tv_app_name);
        levelRow = (TableRow) container.findViewById(R.id.tr_app_level);
        downloadedView = (TextView) container.findViewById(R.id.tv_app_downloaded);
        sizeDownloadLayout = container.findViewById(R.id.ll_app_size_download_num);
        downloadNumView = (TextView) container.findViewById(R.id.tv_app_size_download_num);
        sizeView = (TextView) container.findViewById(R.id.tv_app_size);
        sizeLineView = (ImageView) container.findViewById(R.id.iv_app_size_line);
        zeroArrowView = container.findViewById(R.id.tv_app_zero_arrow);
        zeroSizeView = (TextView) container.findViewById(R.id.tv_app_zero_size);
        hotTagView = (RotateTextView) container.findViewById(R.id.iv_app_hot);
        if (hotTagView != null) {
            // 315 degrees tilts the hot tag text.
            hotTagView.setDegrees(315);
        }
        extTagView = (TextView) container.findViewById(R.id.iv_app_ext2);
        briefView = (TextView) container.findViewById(R.id.tv_app_brief);
        wifiLayout = container.findViewById(R.id.ll_app_download_under_wifi_layout);
        installButton = (InstallButton) container.findViewById(R.id.installButton);
        // 包含策略
        entranceHelper = new StrategyEntranceView(container, 1);
        hotCommentStub = (ViewStub) container.findViewById(R.id.vs_hot_comment);
    }

    public void bindData(InstallCard card, AppInfoOv entity) {
        bindData(card, entity, 0);
    }

    /**
     * card may be an InstallCard or a BasePluginCard, and each keeps install buttons its own way.
     * Any exception is caught below, which can leave the view partly bound.
     */
    public void bindData(Card card, AppInfoOv entity, int position) {
        Card oldCard = this.card;
        this.card = card;
        try {
            appName = entity.getName();
            nameView.setText(entity.getName());
            String bindTag = installButton.getBindTag();
            // The button counts as unbound when its tag differs from the entity's cache key or the
            // card has changed. Only then is it dropped from the previous card and registered again
            // under the new key, so rebinding the same app registers nothing twice.
            boolean isUnbound = !TextUtils
                    .equals(bindTag, entity.getCacheKey()) || oldCard != card;
            if (isUnbound && oldCard != null) {
                if (oldCard instanceof InstallCard) {
                    ((InstallCard) oldCard).removeButton(installButton);
                } else if (oldCard instanceof BasePluginCard) {
                    ((BasePluginCard) oldCard).unregisterInstallButton(bindTag, installButton);
                }
            }
            // bindTag was read before bind(), so the old key is still known for unregistering.
            installButton.bind(this.card, entity, position);
            if (isUnbound && this.card != null) {
                if (this.card instanceof InstallCard) {
                    ((InstallCard) this.card).putButton(entity.getCacheKey(), installButton);
                } else if (this.card instanceof BasePluginCard) {
                    ((BasePluginCard) this.card).registerInstallButton(entity.getCacheKey(), installButton);
                }
            }


            String iconUrl = entity.getIcon();
            if (!TextUtils.isEmpty(iconUrl)) {
                logoView.setImageUrl(iconUrl);
            }

            // Paused apps show the downloaded label with the stars hidden; others show the stars.
            // Both cases put download count and size in downloadNumView.
            final long size = entity.getSize();
            if (isDownloadCountVisible(entity)) {
                levelRow.setVisibility(View.GONE);
                sizeView.setText(UiUtils2.formatSize(size));
                // The size text is set but the view stays hidden.
                sizeView.setVisibility(View.GONE);
                if (sizeLineView != null) {//可能为空
                    sizeLineView.setVisibility(View.GONE);
                }
                if (zeroArrowView != null) {
                    zeroArrowView.setVisibility(View.GONE);
                }
                if (zeroSizeView != null) {
                    zeroSizeView.setVisibility(View.GONE);
                }
                if (downloadedView != null) {
                    downloadedView.setVisibility(View.VISIBLE);
                }
                downloadNumView.setText(UiUtils2.formatCountAndSize(entity.getAllDownload(), size));
            } else {
                if (sizeView != null) {
                    sizeView.setVisibility(View.GONE);
                }
                if (sizeLineView != null) {
                    sizeLineView.setVisibility(View.GONE);
                }
                if (zeroArrowView != null) {
                    zeroArrowView.setVisibility(View.GONE);
                }
                if (zeroSizeView != null) {
                    zeroSizeView.setVisibility(View.GONE);
                }
                if (downloadedView != null) {
                    downloadedView.setVisibility(View.GONE);
                }
                levelRow.setVisibility(View.VISIBLE);
                downloadNumView.setText(UiUtils2.formatCountAndSize(entity.getAllDownload(), size));
            }

            sizeDownloadLayout.setVisibility(View.VISIBLE);
            // 是否是稍后自动下载
            if (UiUtils2.isLaterDownloadByWifi(entity, getContext())) {
                sizeDownloadLayout.setVisibility(View.GONE);

                wifiLayout.setVisibility(View.VISIBLE);
            } else {
                sizeDownloadLayout.setVisibility(View.VISIBLE);
                wifiLayout.setVisibility(View.GONE);
            }

            // Both tags are hidden first so a rebound view does not keep the previous app's tags.
            if (hotTagView != null) {
                hotTagView.setVisibility(View.GONE);
            }
            if (extTagView != null) {
                extTagView.setVisibility(View.GONE);
            }

            String extString = entity.getExt2();
            boolean hasTag = false;
            List<ColorTag> tags = ColorTag.parseTags(extString);
            if (tags != null && tags.size() > 0) {
                // Style 0 goes to hotTagView and style 2 to extTagView; other styles are ignored.
                // A later tag of the same style overwrites an earlier one.
                for (int i = 0, tagCount = tags.size(); i < tagCount; i++) {
                    ColorTag t = tags.get(i);
                    if (t.style == 0
                            && hotTagView != null) {
                        hotTagView.setVisibility(View.VISIBLE);
                        hotTagView.setTextAndRefresh(t.text);
                        hotTagView.setFlagBackground(t.color);
                    } else if (t.style == 2
                            && extTagView != null) {
                        // Only a style 2 tag hides the stars; a style 0 tag does not.
                        hasTag = true;
                        extTagView.setVisibility(View.VISIBLE);
                        extTagView.setText(t.text);
                        extTagView.setBackgroundColor(t.color);
                    }
                }
            }
            // This overrides the levelRow visibility set above, so stars show, paused or not,
            // unless there is a style 2 tag or lite mode is on.
            if (hasTag || DeviceUtils.isLowEndDevice()) {
                levelRow.setVisibility(View.GONE);
            } else {
                levelRow.setVisibility(View.VISIBLE);
                int starLevel = UiUtils2.toStarLevel(entity.getScore());
                UiUtils2.fillRatingStars(getContext(), starLevel, levelRow, starSize, R.drawable.star_bright, R.drawable.star_dark);
            }

            // 策略显示
            if (entranceHelper.bindStrategy(entity.getAccessory(),
                    entity.getPackageId())) {
                // A bound strategy entry takes the place of both the brief and the hot comment.
                briefView.setVisibility(View.GONE);
                if (hotCommentView != null) {
                    hotCommentView.setVisibility(View.GONE);
                }
            } else {

                // Priority is strategy entry, then a hot comment with content, then the brief.
                UserComment hotComment = entity.getHotComments();
                if (hotComment != null
                        && !TextUtils.isEmpty(hotComment.getContent())) {
                    briefView.setVisibility(View.GONE);
                    if (hotCommentView == null) {
                        // Inflated once; later binds reuse hotCommentView and its two text views.
                        hotCommentView = hotCommentStub.inflate();
                        hotCommentContent = (TextView) hotCommentView
                                .findViewById(R.id.tv_hot_comment_content);
                        hotCommentName = (TextView) hotCommentView
                                .findViewById(R.id.tv_hot_comment_name);
                    }
                    // After inflation, ViewStub.setVisibility is passed on to the inflated view,
                    // which makes a previously hidden comment visible again.
                    hotCommentStub.setVisibility(View.VISIBLE);
                    hotCommentName.setText(hotComment.getUserName());
                    String content = hotComment.getContent();
                    // " ." is appended so the final character can be drawn as the quote icon, e.g.
                    // "Nice " becomes "Nice ." with the dot replaced.
                    SpannableString ss = new SpannableString(
                            content.trim() + " .");
                    Resources res = getResources();
                    Drawable quote = res.getDrawable(R.drawable.icon_next_quote);
                    if (quote != null) {
                        // ImageSpan draws the drawable at its bounds, so they must be set first.
                        quote.setBounds(0, 0, res.getDimensionPixelOffset(R.dimen.hot_comment_quote_w), res.getDimensionPixelOffset(R.dimen.hot_comment_quote_h));
                        ImageSpan span = new ImageSpan(quote, ImageSpan.ALIGN_BASELINE);
                        ss.setSpan(span, ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        hotCommentContent.setText(ss);
                    } else {
                        // Without the icon the comment is hidden, and the brief is not shown
                        // either.
                        if (hotCommentView != null) {
                            hotCommentView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (hotCommentView != null) {
                        hotCommentView.setVisibility(View.GONE);
                    }

                    String brief = entity.getBrief();
                    if (TextUtils.isEmpty(brief) || DeviceUtils.isLowEndDevice()) {
                        briefView.setVisibility(View.GONE);
                        // Cleared as well as hidden, so old text cannot reappear.
                        briefView.setText("");
                    } else {
                        briefView.setVisibility(View.VISIBLE);
                        briefView.setText(brief);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("CardAppCardView", "AppCardView bindData:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 是否在APP右侧显示下载次数
     */
    public boolean isDownloadCountVisible(AppInfoOv entity) {
        return entity != null && entity.isPaused();
    }

    public void setCard(InstallCard card) {
        this.card = card;
    }
}
