/*
 * Renders the body of one community feed item: HTML text with rewritten link spans, plus either a
 * three-column picture grid or one large picture, chosen by the current ContentMode. setMode must
 * come before setData, because setData reads the mode to decide which views to show and the grid
 * adapter is sized from the mode at its first creation. Clicks route to three places: the text
 * opens the feed detail screen, the single picture is either revealed or opened in the picture
 * viewer, and grid cells open the viewer at the tapped index. The markClickHandled and
 * clickSuppressed pair keeps a handled link tap from also opening the detail screen.
 */
package com.baidu.androidstore.community.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.community.ImageInfo;
import com.baidu.androidstore.community.adapter.FeedPicAdapter;
import com.baidu.androidstore.community.data.SingleFeedInfo;
import com.baidu.androidstore.community.ui.BaseCommunityActivity;
import com.baidu.androidstore.community.ui.CommunityFeedDetailActivity;
import com.baidu.androidstore.community.ui.PhotoShowMode;
import com.baidu.androidstore.community.ui.PicShowAndSelectActivity;
import com.baidu.androidstore.utils.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;

public class FeedContent extends FeedBaseView implements View.OnClickListener,
        AdapterView.OnItemClickListener, FeedDataBinder {

    /**
     * Created lazily on the first setData that needs a grid, then reused for every later feed
     * bound to this view.
     */
    private FeedPicAdapter picAdapter;

    private TextView contentText;

    private android.widget.GridView picsGrid;

    private RelativeLayout picContainer;

    private RecyclingImageView singlePic;

    private ImageView gifIcon;

    private TextView clickHint;

    /**
     * Starts as DEFAULT in init and is changed only through setMode; it picks the branch setData
     * takes.
     */
    private ContentMode mode;

    private int picSpacing;

    private SingleFeedInfo feedInfo;

    /**
     * True once the full first picture has been requested into singlePic; a picture click then
     * opens the viewer instead of revealing the picture.
     */
    private boolean picShown;

    /**
     * Set by markClickHandled and cleared on every text click and every setData, so it suppresses
     * at most one detail-screen launch.
     */
    private boolean clickSuppressed;

    public FeedContent(Context context) {
        super(context);
        init(context);
    }

    public FeedContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Splits the row width from AppConfig.startIndex into three equal cells after removing
     * horizontal paddings and three spacings, using integer division. DETAIL subtracts the detail
     * padding where other modes subtract the list padding. For example, with startIndex 720,
     * content padding 10, spacing 5 and detail padding 15: (720 - 20 - 15 - 15) / 3 = 670 / 3 =
     * 223.
     */
    private int calcPicWidth(ContentMode mode) {
        int picWidth;
        switch (mode) {
            case DETAIL:
                picWidth = (AppConfig.startIndex
                        - 2
                        * getResources().getDimensionPixelSize(
                                R.dimen.community_feed_content_padding)
                        - 3 * picSpacing
                        - 2
                        * getResources().getDimensionPixelSize(
                                R.dimen.community_feed_detail_padding)) / 3;
                break;
            default:
                picWidth = (AppConfig.startIndex
                        - 2
                        * getResources().getDimensionPixelSize(
                                R.dimen.community_feed_list_padding) - 2
                        * getResources().getDimensionPixelSize(
                                R.dimen.community_feed_content_padding) - 3
                        * picSpacing) / 3;
                break;
        }
        return picWidth;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.community_feed_content,
                this);
        contentText = (TextView) findViewById(R.id.feed_content_tx);
        contentText.setOnClickListener(this);
        picsGrid = (android.widget.GridView) findViewById(R.id.feed_content_pics);
        // Three columns here matches the divide-by-three in calcPicWidth.
        picsGrid.setNumColumns(3);
        picsGrid.setOnItemClickListener(this);
        picContainer = (RelativeLayout) findViewById(R.id.feed_content_image);
        singlePic = (RecyclingImageView) picContainer.findViewById(R.id.image);
        gifIcon = (ImageView) picContainer.findViewById(R.id.icon_gif);
        mode = ContentMode.DEFAULT;
        picContainer.setOnClickListener(this);
        // The single picture stays hidden until setData chooses PICTURE or an expanded
        // MIXED_POSTS.
        picContainer.setVisibility(View.GONE);
        clickHint = (TextView) findViewById(R.id.click_hint);
        picSpacing = getResources().getDimensionPixelOffset(
                R.dimen.community_pic_seperate);
    }

    /**
     * Swaps every URLSpan in the text for a CustomUrlSpan over the same range and hands each span
     * this view. clearSpans removes every span, including any styling that Html.fromHtml produced,
     * so only the link spans survive. Text that is not Spanned is left alone.
     */
    private void linkifySpans(TextView contentText) {
        if (contentText == null || contentText.getText() == null) {
            return;
        }
        try {
            if (contentText.getText() instanceof Spanned) {
                Spanned originalContent = (Spanned) contentText.getText();
                URLSpan[] urls = originalContent.getSpans(0,
                        originalContent.length(), URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(
                        originalContent);
                style.clearSpans();
                for (URLSpan originalSpan : urls) {
                    CustomUrlSpan span = new CustomUrlSpan(
                            originalSpan.getURL(), getContext(), this);
                    style.setSpan(span,
                            originalContent.getSpanStart(originalSpan),
                            originalContent.getSpanEnd(originalSpan),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // setText runs only after all spans are rebuilt, so if an exception is thrown
                // earlier the text keeps the spans it had before.
                contentText.setText(style);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reveals the first picture once per feed: it requires PICTURE mode, a picture not yet viewed,
     * and a non-empty list. Setting the viewed flag on the feed object makes a later setData for
     * the same feed show the picture straight away. feedInfo must already be set by setData.
     */
    public void showFirstPicture() {
        if (mode == ContentMode.PICTURE && !feedInfo.isPicViewed()
                && feedInfo.getPics() != null && feedInfo.getPics().size() > 0) {
            singlePic.setScaleType(ImageView.ScaleType.FIT_START);
            singlePic.a(ImageInfo.toFileUrl(feedInfo.getPics().get(0)),
                    BaseCommunityActivity.getPicDisplayOptions());
            picShown = true;
            clickHint.setVisibility(View.GONE);
            feedInfo.setPicViewed(true);
        }
    }

    /**
     * The url is ignored; any call arms the suppression flag for the next text click.
     */
    @Override
    public void markClickHandled(String url) {
        clickSuppressed = true;
    }

    public android.widget.GridView getFeedContentPics() {
        return picsGrid;
    }

    public TextView getFeedContentTx() {
        return contentText;
    }

    public ContentMode getMode() {
        return mode;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feed_content_tx:
                // The detail screen opens only when no link just handled the tap, the feed is not
                // already expanded, and the mode is not PICTURE.
                if (!clickSuppressed && feedInfo != null
                        && !feedInfo.isExpanded() && mode != ContentMode.PICTURE) {
                    Intent intent = new Intent(getContext(),
                            CommunityFeedDetailActivity.class);
                    intent.putExtra("extra_feed_info", feedInfo);
                    getContext().startActivity(intent);
                }
                // Cleared on every text click, whether or not the launch was skipped.
                clickSuppressed = false;
                break;
            case R.id.feed_content_image:
                // The first tap on a hidden picture reveals it, and a later tap opens the viewer.
                if (picShown) {
                    // Only the first original picture is passed to the viewer, at index 0, even
                    // when the feed holds more pictures.
                    if (feedInfo.getOriginalPics() != null && feedInfo.getOriginalPics().size() > 0) {
                        ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
                        ImageInfo info = new ImageInfo(feedInfo.getOriginalPics().get(0));
                        // A picture type of 1 for the first picture marks it as a GIF, the same
                        // test setData uses for the GIF badge.
                        info.setGif(feedInfo.getPicTypes() != null
                                && feedInfo.getPicTypes().size() > 0
                                && feedInfo.getPicTypes().get(0).intValue() == 1);
                        infos.add(info);
                        PicShowAndSelectActivity.start(getContext(),
                                PhotoShowMode.FEED_PIC_SHOW, 0, infos);
                    }
                } else {
                    showFirstPicture();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opens the viewer on the tapped cell, with every path held by the adapter, so the
        // position indexes that list.
        PicShowAndSelectActivity.start(getContext(), PhotoShowMode.FEED_PIC_SHOW,
                position, (ArrayList<ImageInfo>) ImageInfo.fromPaths(picAdapter
                        .getPicPaths()));
    }

    @Override
    public void setData(SingleFeedInfo data) {
        feedInfo = data;
        // Resets the flag so a link tap left over from a feed previously bound to this recycled
        // view has no effect.
        clickSuppressed = false;
        switch (mode) {
            case PICTURE:
                picContainer.setVisibility(View.VISIBLE);
                if (data.getPics() != null && data.getPics().size() > 0) {
                    // A picture the user already viewed shows at once; otherwise a placeholder and
                    // tap hint appear and the reveal waits for a click.
                    if (data.isPicViewed()) {
                        singlePic.setScaleType(ImageView.ScaleType.FIT_START);
                        singlePic
                                .a(ImageInfo.toFileUrl(data.getPics().get(0)),
                                        BaseCommunityActivity
                                                .getPicDisplayOptions());
                        clickHint.setVisibility(View.GONE);
                        picShown = true;
                    } else {
                        singlePic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        singlePic.setImageResource(R.drawable.community_pic_unsee);
                        clickHint.setVisibility(View.VISIBLE);
                        // Starts an ImageLoader load of the first picture's URL with no listener
                        // while only the placeholder is displayed.
                        ImageLoader.getInstance().loadImage(
                                ImageInfo.toFileUrl(data.getPics().get(0)),
                                (com.nostra13.universalimageloader.b.f.a_2) null);
                        picShown = false;
                    }
                    // With an empty picture list the container is hidden and this badge is not
                    // updated.
                    gifIcon.setVisibility(data.getPicTypes() != null && data.getPicTypes().size() > 0
                            && data.getPicTypes().get(0).intValue() == 1 ? View.VISIBLE : View.GONE);
                } else {
                    picContainer.setVisibility(View.GONE);
                }
                break;
            case MIXED_POSTS:
                // An expanded post shows up to 100 lines and its first picture full size. A
                // collapsed post shows up to 4 lines and the grid.
                if (data.isExpanded()) {
                    contentText.setMaxLines(100);
                    picContainer.setVisibility(View.VISIBLE);
                    singlePic.setScaleType(ImageView.ScaleType.FIT_START);
                    if (data.getPics() != null && data.getPics().size() > 0) {
                        singlePic.a(ImageInfo.toFileUrl(data.getPics().get(0)),
                                BaseCommunityActivity.getPicDisplayOptions());
                        picShown = true;
                        gifIcon.setVisibility(data.getPicTypes() != null && data.getPicTypes().size() > 0
                                && data.getPicTypes().get(0).intValue() == 1 ? View.VISIBLE : View.GONE);
                    } else {
                        picContainer.setVisibility(View.GONE);
                    }
                    clickHint.setVisibility(View.GONE);
                    picsGrid.setVisibility(View.GONE);
                } else {
                    contentText.setMaxLines(4);
                    picContainer.setVisibility(View.GONE);
                    if (picAdapter == null) {
                        picAdapter = new FeedPicAdapter(getContext());
                        // The width is computed only when the adapter is first created, so a later
                        // mode change does not resize existing cells.
                        picAdapter.setPicWidth(calcPicWidth(mode));
                        picsGrid.setAdapter(picAdapter);
                    }
                    if (data.getPics() != null && data.getPics().size() > 0) {
                        picAdapter.setFeedInfo(data);
                        picsGrid.setVisibility(View.VISIBLE);
                    } else {
                        picsGrid.setVisibility(View.GONE);
                    }
                } 
                break;
            case TXT_PICTURE:
                // Falls through into the grid branch after limiting the text to 4 lines.
                setMaxLines(4);
            case DETAIL:
            case DEFAULT:
            default:
                picContainer.setVisibility(View.GONE);
                if (picAdapter == null) {
                    picAdapter = new FeedPicAdapter(getContext());
                    picAdapter.setPicWidth(calcPicWidth(mode));
                    picsGrid.setAdapter(picAdapter);
                }
                if (data.getPics() != null && data.getPics().size() > 0) {
                    picAdapter.setFeedInfo(data);
                    picsGrid.setVisibility(View.VISIBLE);
                } else {
                    picsGrid.setVisibility(View.GONE);
                }
                break;
        }
        // Empty or null content hides the text view; otherwise the HTML is parsed, its links are
        // rewritten, and a movement method is set so the link spans receive taps.
        if (!TextUtils.isEmpty(data.getContent())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(Html.fromHtml(data.getContent()));
            linkifySpans(contentText);
            contentText.setMovementMethod(FeedLinkMovementMethod.getInstance());
        } else {
            contentText.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the reference used by later calls; the column count and item listener set in init
     * stay on the inflated grid, not on this one.
     */
    public void setFeedContentPics(android.widget.GridView feedContentPics) {
        this.picsGrid = feedContentPics;
    }

    public void setFeedContentTx(TextView feedContentTx) {
        this.contentText = feedContentTx;
    }

    /**
     * Does nothing if the text view reference is null.
     */
    public void setMaxLines(int maxLines) {
        if (contentText != null) {
            contentText.setMaxLines(maxLines);
        }
    }

    /**
     * Takes effect on the next setData; the views already shown are not changed.
     */
    public void setMode(ContentMode mode) {
        this.mode = mode;
    }

}
