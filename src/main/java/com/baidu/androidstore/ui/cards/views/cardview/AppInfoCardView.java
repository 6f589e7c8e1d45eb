/*
 * Shows one app as a list card. init inflates the card layout into this RelativeLayout, caches its
 * child views through bindViews, and applies styled attributes for the background, logo size and
 * start/end padding. bindCard then fills those cached views from an AppInfoDetailOv. It registers
 * the install button with the owning InstallCard under the app's cache key, chooses between the
 * size/progress text and a Wi-Fi-pending layout, shows colored tags, a star rating or a brief, and
 * builds the screenshot strip. Each screenshot gets a ScreenshotClickListener that reads the index
 * stored in the view's tag.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.ColorTag;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.RotateTextView;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

public class AppInfoCardView extends RelativeLayout implements
        View.OnClickListener {

    /**
     * Kept so ScreenshotClickListener can open a video or the preview screen, and passed into each
     * screenshot's image options.
     */
    Context context;

    /**
     * Name of the most recently bound app, set at the start of bindCard before any view is
     * updated.
     */
    public String appName;
    /**
     * Owning card, replaced by both bindCard and setCard; bindCard also uses it to keep
     * installButton's registration current.
     */
    public InstallCard card;

    public RecyclingImageView logoImage;
    public TextView nameView;
    public TableRow levelRow;

    public View sizeDownloadContainer;
    public TextView sizeDownloadNumText;
    public TextView sizeText;
    public TextView downloadedText;
    public ImageView sizeLine;
    public View zeroArrow;
    public TextView zeroSizeText;
    public RotateTextView hotTag;
    public TextView extraText;
    public View underWifiLayout;
    public TextView briefText;
    /**
     * Star icon size in pixels, read once in init and passed to the rating fill in bindCard.
     */
    public int starSize;

    private LayoutInflater inflater;
    private LinearLayout screenshotContainer;
    private HorizontalScrollView screenshotScroll;
    public InstallButton installButton;

    public AppInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Inflating with attachToRoot true makes the layout a child of this view, so bindViews can
     * find every child from the returned root. In the styled attributes, -1 for a margin means
     * unset and falls back to card_margin_space, while a logo size of 0 keeps the layout's own
     * size.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.card_app_screen_view, this, true);
        bindViews(rootView);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.AppCardView);
        // Attribute index 0 selects whether the selector background is applied; when the attribute
        // is absent it defaults to true.
        boolean holdOnBg = typedArray.getBoolean(0,
                true);

        int marginStartSpace = (int) typedArray.getDimension(
                3, -1);
        int marginEndSpace = (int) typedArray.getDimension(
                4, -1);

        int logoViewSize = (int) typedArray.getDimension(
                1,0);

        // A size of 0 leaves the logo at its layout dimensions; any other value forces both width
        // and height to it, giving a square logo.
        if(logoViewSize!=0){
            logoImage.getLayoutParams().width=logoViewSize;
            logoImage.getLayoutParams().height=logoViewSize;
        }
        boolean alignLeft = typedArray.getBoolean(2,
                false);
        //设置左对齐居中
        if(alignLeft){
            LayoutParams params = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Every attribute read happens above this line because the array is handed back here.
        typedArray.recycle();
        if (holdOnBg) {
            View bgView = rootView.findViewById(R.id.bg_with_selector);
            bgView.setBackgroundResource(R.drawable.list_item_bg);
        } else {
            View bgView = rootView.findViewById(R.id.bg_with_selector);
            bgView.setBackgroundDrawable(null);
        }
        starSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_star_size_2);
        // Padding is settled in two passes, with top and bottom always 0. This pass fixes the
        // start value, and the call in the next block overrides the end side. Example: with
        // neither attribute set, both sides become card_margin_space.
        if(marginStartSpace == -1){
            marginStartSpace = getResources().getDimensionPixelSize(R.dimen.card_margin_space);
            setPadding(marginStartSpace, 0, 0, 0);
        } else {
            setPadding(marginStartSpace, 0, 0, 0);
        }
        if(marginEndSpace == -1){
            int normalMargin = getResources().getDimensionPixelSize(R.dimen.card_margin_space);
            setPadding(marginStartSpace, 0, normalMargin, 0);
        } else {
            setPadding(marginStartSpace, 0, marginEndSpace, 0);
        }


    }

    /**
     * Caches child views by id. bindCard null-checks sizeLine, zeroArrow, zeroSizeText,
     * downloadedText, hotTag, extraText and briefText, so a layout without them still binds.
     */
    protected void bindViews(View rootView) {
        logoImage = (RecyclingImageView) rootView.findViewById(R.id.iv_app_logo);
        nameView = (TextView) rootView.findViewById(R.id.tv_app_name);
        levelRow = (TableRow) rootView.findViewById(R.id.tr_app_level);
        downloadedText = (TextView) rootView.findViewById(R.id.tv_app_downloaded);
        sizeDownloadContainer = rootView.findViewById(R.id.ll_app_size_download_num);
        sizeDownloadNumText = (TextView) rootView.findViewById(R.id.tv_app_size_download_num);
        sizeText = (TextView) rootView.findViewById(R.id.tv_app_size);
        sizeLine = (ImageView) rootView.findViewById(R.id.iv_app_size_line);
        zeroArrow = rootView.findViewById(R.id.tv_app_zero_arrow);
        zeroSizeText = (TextView) rootView.findViewById(R.id.tv_app_zero_size);
        hotTag = (RotateTextView) rootView.findViewById(R.id.iv_app_hot);
        extraText = (TextView) rootView.findViewById(R.id.iv_app_ext2);
        briefText = (TextView) rootView.findViewById(R.id.tv_app_brief);
        underWifiLayout = rootView.findViewById(R.id.ll_app_download_under_wifi_layout);
        installButton = (InstallButton) rootView.findViewById(R.id.installButton);
        screenshotContainer = (LinearLayout) rootView.findViewById(R.id.ll_search_content_gallery);
        screenshotScroll = (HorizontalScrollView) rootView.findViewById(R.id.sv_search_content_shotscreen);
    }

    /**
     * Fills the cached views from appInfo and forwards posInCard to the install button. For the
     * views it toggles, visibility is set in both branches of each check, so a rebind does not
     * inherit a shown or hidden state from the previous app. Any exception is printed and
     * swallowed, which can leave the card partly filled.
     */
    public void bindCard(final InstallCard card, AppInfoDetailOv appInfo, final int posInCard) {
        this.card = card;
        try {
            appName = appInfo.getName();
            nameView.setText(appInfo.getName());

            // changed is true when the button was last bound under a different cache key. Only
            // then is it moved in the card's button registry, so rebinding the same app neither
            // removes nor re-adds it.
            boolean changed = !TextUtils.equals(installButton.getBindTag(), appInfo.getCacheKey());
            //绑定之前先清除原有缓存并在绑定之后添加至缓存
            if (changed && this.card != null) {
                this.card.removeButton(installButton);
            }
            installButton.bind(this.card, appInfo, posInCard);
            // Registration happens only after bind, so the card maps the new cache key to the
            // freshly bound button.
            if (changed && this.card != null) {
                this.card.putButton(appInfo.getCacheKey(), installButton);
            }


            String iconUrl = appInfo.getIcon();
            // An empty icon URL leaves whatever image the logo already shows.
            if (!TextUtils.isEmpty(iconUrl)) {
                logoImage.setImageUrl(iconUrl);
            }
            final long fileSize = appInfo.getSize();
            // A paused download hides the rating row and shows the downloaded label. Otherwise the
            // rating row is shown. In both branches sizeDownloadNumText gets formatProgress of
            // total downloads and file size, and levelRow's final visibility is decided again by
            // the tag and rating step below.
            if (hasFlag(appInfo)) {
                levelRow.setVisibility(GONE);
                sizeText.setText(UiUtils2.formatSize(fileSize));
                sizeText.setVisibility(GONE);
                if (sizeLine != null) {
                    sizeLine.setVisibility(GONE);
                }
                if (zeroArrow != null) {
                    zeroArrow.setVisibility(GONE);
                }
                if (zeroSizeText != null) {
                    zeroSizeText.setVisibility(GONE);
                }
                if (downloadedText != null) {
                    downloadedText.setVisibility(VISIBLE);
                }
                sizeDownloadNumText.setText(UiUtils2.formatProgress(appInfo.getAllDownload(), fileSize));

            } else {
                if (sizeText != null) {
                    sizeText.setVisibility(GONE);
                }
                if (sizeLine != null) {
                    sizeLine.setVisibility(GONE);
                }
                if (zeroArrow != null) {
                    zeroArrow.setVisibility(GONE);
                }
                if (zeroSizeText != null) {
                    zeroSizeText.setVisibility(GONE);
                }
                if (downloadedText != null) {
                    downloadedText.setVisibility(GONE);
                }
                levelRow.setVisibility(VISIBLE);
                sizeDownloadNumText.setText(UiUtils2.formatProgress(appInfo.getAllDownload(), fileSize));
            }
            sizeDownloadContainer.setVisibility(VISIBLE);

            // Apps waiting for Wi-Fi swap the size/progress container for underWifiLayout; the two
            // are always set opposite to each other here.
            if (UiUtils2.isLaterDownloadByWifi(appInfo, getContext())) {
                sizeDownloadContainer.setVisibility(GONE);
                underWifiLayout.setVisibility(VISIBLE);
            } else {
                sizeDownloadContainer.setVisibility(VISIBLE);
                underWifiLayout.setVisibility(GONE);
            }

            // Both tag views are hidden first, so only tags present in this app's ext2 become
            // visible.
            if (hotTag != null) {
                hotTag.setVisibility(GONE);
            }
            if (extraText != null) {
                extraText.setVisibility(GONE);
            }

            // Records that a style-2 tag took the extraText slot, which suppresses the star rating
            // below.
            boolean specDone = false;
            List<ColorTag> tags = ColorTag.parseTags(appInfo.getExt2());
            if (tags != null && tags.size() > 0) {
                int len = tags.size();
                // Tags are applied in list order. When several tags share style 0 or style 2, the
                // last one wins because each overwrites the same view. Tags of other styles change
                // nothing.
                for (int i = 0; i < len; i++) {
                    ColorTag tag = tags.get(i);
                    if (tag.style == 0 && hotTag != null) {
                        hotTag.setVisibility(VISIBLE);
                        hotTag.setTextAndRefresh(tag.text);
                        hotTag.setFlagBackground(tag.color);
                    } else if (tag.style == 2 && extraText != null) {
                        extraText.setVisibility(VISIBLE);
                        extraText.setText(tag.text);
                        extraText.setBackgroundColor(tag.color);
                        specDone = true;
                    }
                }
            }
            // Stars appear only when no style-2 tag was shown and the device is not low-end, and
            // this overrides the levelRow visibility set earlier. The score goes through
            // toStarLevel before bright and dark star drawables are filled in.
            if (!specDone && !DeviceUtils.isLowEndDevice()) {
                levelRow.setVisibility(VISIBLE);
                int level = UiUtils2.toStarLevel(appInfo.getScore());
                UiUtils2.fillRatingStars(getContext(), level, levelRow, starSize, R.drawable.star_bright, R.drawable.star_dark);
            } else {
                levelRow.setVisibility(GONE);
            }

            if (briefText != null) {
                // Low-end devices never show the brief. The text is cleared when hidden, so no
                // earlier brief stays in the view.
                if (!TextUtils.isEmpty(appInfo.getBrief()) && !DeviceUtils.isLowEndDevice()) {
                    briefText.setVisibility(VISIBLE);
                    briefText.setText(appInfo.getBrief());
                } else {
                    briefText.setVisibility(GONE);
                    briefText.setText("");
                }
            }

            // An empty image list hides the whole screenshot strip instead of building it.
            if (appInfo.getImages().size() > 0) {
                screenshotScroll.setVisibility(VISIBLE);
                renderScreenshots(appInfo);
            } else {
                screenshotScroll.setVisibility(GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the strip from scratch on each call: it removes the existing items, then adds one
     * inflated item per image in list order, at fixed gallery dimensions. Each image view stores
     * its index as its tag. Example with three images: items 0 and 1 get right padding equal to
     * the screenshot space and item 2 gets none, so the strip has no trailing gap.
     */
    private void renderScreenshots(final AppInfoDetailOv appInfo) {
        this.screenshotContainer.removeAllViews();
        Resources res = getResources();
        int screenWidth = res.getDimensionPixelSize(R.dimen.dimen_screenshot_gallery_detail_width);
        int screenHeight = res.getDimensionPixelSize(R.dimen.dimen_screenshot_gallery_detail_height);
        int space = res.getDimensionPixelSize(R.dimen.dimen_search_screenshot_space);

        int count = appInfo.getImages().size();
        RecyclingImageView[] shotViews = new RecyclingImageView[count];
        for (int i = 0; i < count; i++) {
            final ImageOv image = appInfo.getImages().get(i);
            View item = inflater.inflate(R.layout.gallery_screenshot_item_view, null);
            final RecyclingImageView shotView = (RecyclingImageView)(item.findViewById(R.id.iv_small_screenshot));
            View videoFlagView = item.findViewById(R.id.iv_small_cover);

            shotViews[i] = shotView;
            // Each image gets its own listener, all sharing the same appInfo; the clicked index
            // comes from the tag, not from the listener.
            shotViews[i].setOnClickListener(new ScreenshotClickListener(this, appInfo));
            shotViews[i].setTag(i);
            shotViews[i].setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));
            if (i != count - 1) {
                shotViews[i].setPadding(0, 0, space, 0);
            }

            // The cover overlay marks screenshots that have a video URL at the same index.
            if (!TextUtils.isEmpty(appInfo.getVideoUrl(i))) {
                videoFlagView.setVisibility(View.VISIBLE);
            } else {
                videoFlagView.setVisibility(View.GONE);
            }
            screenshotContainer.addView(item);

            // A fresh options object with this card's context is built for every screenshot load.
            DisplayOptions options = DisplayOptions.builder()
                    .context(context).rotate(1);
            shotView.setImageUrl(image.getUrl(),options);
        }

    }

    /**
     * Returns false for null data and the paused state otherwise; bindCard uses it to choose the
     * progress layout.
     */
    public boolean hasFlag(AppInfoOv data) {
        if (data != null) {
                return data.isPaused();
        }
        return false;
    }

    /**
     * Empty, so clicks delivered here do nothing; screenshot taps are handled by
     * ScreenshotClickListener instead.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Swaps only the card reference and leaves installButton's registration untouched; bindCard is
     * what updates the registry.
     */
    public void setCard(InstallCard card) {
        this.card = card;
    }


}
