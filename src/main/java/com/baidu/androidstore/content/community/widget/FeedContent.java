/*
 * Renders a feed's body: HTML text with tappable links, plus pictures shown either as a
 * three-column grid or as one large image, depending on the mode. setMode must come before
 * setData, because setData branches on the mode and sizes the grid from it. Taps are split three
 * ways: link taps go through CustomUrlSpan and mark the click handled, text taps may open the
 * detail screen, and picture taps open the picture viewer. In PICTURE mode the first picture can
 * stay behind a placeholder until it is tapped, and the reveal is recorded on the feed.
 */
package com.baidu.androidstore.content.community.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.adapter.FeedPicAdapter;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.baidu.androidstore.content.community.ui.CommunityFeedDetailActivity;
import com.baidu.androidstore.content.community.ui.PhotoShowType;
import com.baidu.androidstore.content.community.ui.PicShowAndSelectActivity;
import com.baidu.androidstore.utils.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;

public class FeedContent extends BaseFeedView implements View.OnClickListener,
		AdapterView.OnItemClickListener, UrlClickListener {

	private SingleFeedInfo feedInfo;

	private TextView contentText;

	private GridView picsGrid;

	private RelativeLayout imageContainer;

	private RecyclingImageView image;

	private TextView clickHint;

	private ImageView gifIcon;

	private FeedPicAdapter picAdapter;

	private FeedContentMode mode;

	private int picSpacing;

	/**
	 * Set by onUrlClick when a link in the text is tapped, so that tap does not also open the
	 * detail screen through the text's own click handler.
	 */
	private boolean clickHandled;

	/**
	 * True once the real first picture is in the single image view; while false, a tap on the
	 * image reveals it instead of opening the viewer.
	 */
	private boolean imageLoaded;

	public FeedContent(Context context) {
		super(context);
		initView(context);
	}

	public FeedContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FeedContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Splits the usable width into three equal columns: AppConfig.startIndex less twice each side
	 * padding and three spacings, divided by 3 with integer division. For example, in DEFAULT with
	 * startIndex 1080, list padding 12, content padding 10 and spacing 8: (1080 - 24 - 20 - 24) /
	 * 3 = 337. DETAIL uses the detail padding in place of the list padding.
	 */
	private int calcItemWidth(FeedContentMode mode) {
		int itemWidth = 0;
		switch (mode) {
		case DETAIL:
			itemWidth = (AppConfig.startIndex
					- getResources().getDimensionPixelSize(
							R.dimen.community_feed_content_padding) * 2
					- picSpacing * 3 - getResources().getDimensionPixelSize(
					R.dimen.community_feed_detail_padding) * 2) / 3;
			break;
		default:
			itemWidth = (AppConfig.startIndex
					- getResources().getDimensionPixelSize(
							R.dimen.community_feed_list_padding) * 2
					- getResources().getDimensionPixelSize(
							R.dimen.community_feed_content_padding) * 2 - picSpacing * 3) / 3;
			break;
		}
		return itemWidth;
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.community_feed_content, this);
		contentText = (TextView) findViewById(R.id.feed_content_tx);
		picsGrid = (GridView) findViewById(R.id.feed_content_pics);
		contentText.setOnClickListener(this);
		picsGrid.setNumColumns(3);
		picsGrid.setOnItemClickListener(this);
		imageContainer = (RelativeLayout) findViewById(R.id.feed_content_image);
		image = (RecyclingImageView) imageContainer.findViewById(R.id.image);
		gifIcon = (ImageView) imageContainer.findViewById(R.id.icon_gif);
		mode = FeedContentMode.DEFAULT;
		imageContainer.setOnClickListener(this);
		imageContainer.setVisibility(View.GONE);
		clickHint = (TextView) findViewById(R.id.click_hint);
		picSpacing = getResources().getDimensionPixelOffset(
				R.dimen.community_pic_seperate);
	}

	/**
	 * Rebuilds the text with every URLSpan swapped for a CustomUrlSpan over the same range, so
	 * link taps are routed and reported back to this view. clearSpans removes all spans before the
	 * links are re-added, so other spans from the HTML are not kept. Text that is not Spanned is
	 * left unchanged, and any exception is printed.
	 */
	private void linkifyUrls(TextView textView) {
		try {
			if (null == textView || null == textView.getText()
					|| !(textView.getText() instanceof Spanned)) {
				return;
			}
			Spanned spanned = (Spanned) textView.getText();
			URLSpan[] spans = spanned.getSpans(0, spanned.length(),
					URLSpan.class);
			SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
			ssb.clearSpans();
			for (URLSpan span : spans) {
				ssb.setSpan(new CustomUrlSpan(span.getURL(), getContext(), this), 
						spanned.getSpanStart(span),
						spanned.getSpanEnd(span),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(ssb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reveals the first picture only in PICTURE mode, only while the feed's show flag is unset,
	 * and only when a source URL exists. Setting the flag on the feed makes later setData calls
	 * for that feed show the picture at once instead of the placeholder. setData must have run
	 * first, since this reads feedInfo.
	 */
	public void showFirstPicture() {
		if (mode == FeedContentMode.PICTURE && !feedInfo.isShowFlag()
				&& null != feedInfo.getPicSrcUrls()
				&& feedInfo.getPicSrcUrls().size() > 0) {
			image.setScaleType(ScaleType.FIT_START);
			image.setImageUrl(
					ImageInfo.toFileUri(feedInfo.getPicSrcUrls().get(0)), CommunityBaseActivity.getUnseeOptions());
			imageLoaded = true;
			clickHint.setVisibility(View.GONE);
			feedInfo.setShowFlag(true);
		}
	}

	@Override
	public void onUrlClick(String url) {
		clickHandled = true;
	}

	public GridView getFeedContentPics() {
		return picsGrid;
	}

	public TextView getFeedContentTx() {
		return contentText;
	}

	public FeedContentMode getMode() {
		return mode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_content_image:
			// The first tap on a hidden picture only reveals it; a tap after loading opens the
			// viewer with just the first picture.
			if (!imageLoaded) {
				showFirstPicture();
			} else {
				if (null != feedInfo.getPicUrls()
						&& feedInfo.getPicUrls().size() > 0) {
					ArrayList<ImageInfo> imageUrls = new ArrayList<ImageInfo>();
					ImageInfo info = new ImageInfo(feedInfo.getPicUrls()
							.get(0));
					// Without an entry for the first picture it is not treated as a GIF. Type 1
					// marks a GIF, as with gifIcon.
					info.setGif(feedInfo.getPicTypes() != null
							&& feedInfo.getPicTypes().size() > 0
							&& feedInfo.getPicTypes().get(0) == 1);
					imageUrls.add(info);
					PicShowAndSelectActivity.launch(getContext(),
							PhotoShowType.FEED_PIC_SHOW, 0, imageUrls);
				}
			}
			break;
		case R.id.feed_content_tx:
			// A tap that landed on a link was already handled by the span. Otherwise only feeds
			// without pictures, outside PICTURE mode, open the detail screen.
			if (!clickHandled) {
				if (feedInfo != null) {
					if (!feedInfo.hasPic() && mode != FeedContentMode.PICTURE) {
						Intent intent = new Intent(getContext(),
								CommunityFeedDetailActivity.class);
						intent.putExtra("extra_feed_info", feedInfo);
						getContext().startActivity(intent);
					}
				}
			}
			clickHandled = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The viewer gets every picture of the feed held by the grid adapter, opened at the tapped
		// position.
		PicShowAndSelectActivity.launch(getContext(),
				PhotoShowType.FEED_PIC_SHOW, position,
				(ArrayList<ImageInfo>) ImageInfo.fromFeedInfo(picAdapter
						.getFeed()));
	}

	@Override
	public void setData(SingleFeedInfo info) {
		// Cleared so a link flag left over from the previous feed cannot swallow the next text
		// tap.
		this.feedInfo = info;
		clickHandled = false;
		switch (mode) {
		case MIXED_POSTS:
			// A feed with pictures shows only the first one as a large image, with up to 100 text
			// lines. Otherwise the text is cut to 4 lines and any source pictures fill the grid.
			if (info.hasPic()) {
				contentText.setMaxLines(100);
				imageContainer.setVisibility(View.VISIBLE);
				image.setScaleType(ScaleType.FIT_START);
				if (info.getPicSrcUrls() == null || info.getPicSrcUrls().size() <= 0) {
					imageContainer.setVisibility(View.GONE);
				} else {
					image.setImageUrl(
							ImageInfo.toFileUri(info.getPicSrcUrls().get(0)), CommunityBaseActivity.getUnseeOptions());
					imageLoaded = true;
					gifIcon.setVisibility(info.getPicTypes() != null && info.getPicTypes().size() > 0
							&& info.getPicTypes().get(0) == 1 ? View.VISIBLE : View.GONE);
				}
				clickHint.setVisibility(View.GONE);
				picsGrid.setVisibility(View.GONE);
				break;
			} else {
				contentText.setMaxLines(4);
				imageContainer.setVisibility(View.GONE);
				// The grid adapter is created once, so its item size follows the mode at that
				// moment; later mode changes keep that size.
				if (picAdapter == null) {
					picAdapter = new FeedPicAdapter(getContext());
					picAdapter.setItemSize(calcItemWidth(mode));
					picsGrid.setAdapter(picAdapter);
				}
				if (info.getPicSrcUrls() == null || info.getPicSrcUrls().size() <= 0) {
					picsGrid.setVisibility(View.GONE);
				} else {
					picAdapter.setFeed(info);
					picsGrid.setVisibility(View.VISIBLE);
				}
			}
			break;
		case PICTURE:
			imageContainer.setVisibility(View.VISIBLE);
			if (info.getPicSrcUrls() == null
					|| info.getPicSrcUrls().size() <= 0) {
				imageContainer.setVisibility(View.GONE);
			} else {
				// Pictures already revealed for this feed show directly. Otherwise a placeholder
				// and the tap hint appear, and ImageLoader is asked for the picture with no
				// listener.
				if (info.isShowFlag()) {
					image.setScaleType(ScaleType.FIT_START);
					image.setImageUrl(
							ImageInfo.toFileUri(info.getPicSrcUrls().get(0)), CommunityBaseActivity.getUnseeOptions());
					clickHint.setVisibility(View.GONE);
					imageLoaded = true;
				} else {
					image.setScaleType(ScaleType.FIT_CENTER);
					image.setImageResource(R.drawable.community_pic_unsee);
					clickHint.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(
							ImageInfo.toFileUri(info.getPicSrcUrls().get(0)),
							(com.nostra13.universalimageloader.core.listener.DrawableLoadingListener) null);
					imageLoaded = false;
				}
				// Without picture types the picture is not treated as a GIF.
				gifIcon.setVisibility(info.getPicTypes() != null && info.getPicTypes().size() > 0
						&& info.getPicTypes().get(0) == 1 ? View.VISIBLE : View.GONE);
			}
			break;
		case TXT_PICTURE:
			// There is no break here: TXT_PICTURE limits the text to 4 lines and then shares the
			// grid handling of the default case.
			setMaxLines(4);
		default:
			imageContainer.setVisibility(View.GONE);
			if (picAdapter == null) {
				picAdapter = new FeedPicAdapter(getContext());
				picAdapter.setItemSize(calcItemWidth(mode));
				picsGrid.setAdapter(picAdapter);
			}
			if (info.getPicSrcUrls() == null || info.getPicSrcUrls().size() <= 0) {
				picsGrid.setVisibility(View.GONE);
			} else {
				picAdapter.setFeed(info);
				picsGrid.setVisibility(View.VISIBLE);
			}
			break;
		}

		// The message is parsed as HTML, its links are rebuilt, and the movement method lets the
		// spans receive taps. An empty or null message hides the text.
		if (!TextUtils.isEmpty(info.getMessage2())) {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(Html.fromHtml(info.getMessage2()));
			linkifyUrls(contentText);
			contentText.setMovementMethod(CustomLinkMovementMethod.getInstance());
		} else {
			contentText.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps only the reference that setData and setMaxLines use; the listeners set in initView
	 * stay on the original views.
	 */
	public void setFeedContentPics(GridView picsGrid) {
		this.picsGrid = picsGrid;
	}

	public void setFeedContentTx(TextView tx) {
		this.contentText = tx;
	}

	public void setMaxLines(int lines) {
		if (null != contentText) {
			contentText.setMaxLines(lines);
		}
	}

	public void setMode(FeedContentMode mode) {
		this.mode = mode;
	}

}
