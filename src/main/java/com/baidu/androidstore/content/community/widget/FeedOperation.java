/*
 * Shows a feed's action bar, with a left and a right button whose counts and selection states come
 * from the feed. In LIKE_UNLIKE mode, a tap by a logged-in user sends a like or unlike request
 * through the shared HttpTaskManager, with this view as the callback. onSuccess then flips the
 * feed's flag and count, and setData redraws the bar. A tap by a logged-out user only asks a
 * CommunityBaseActivity host to show its mock page. In the starting LIKE_COMMENT mode the built-in
 * handler does nothing until outside listeners are set.
 */
package com.baidu.androidstore.content.community.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.data.CommonResultInfo;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.request.FeedActionRequest;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.user.UserManager;

public class FeedOperation extends BaseFeedView implements
		View.OnClickListener, TaskCallback {

	/**
	 * 操作的类型
	 */
	private static final int TYPE_LIKE = 0;

	/**
	 * Both type values are set as each request's task id and come back as the tag in onSuccess and
	 * onFailed.
	 */
	private static final int TYPE_UNLIKE = 1;

	private TextView leftText;

	private TextView rightText;

	private ImageView leftImage;

	private ImageView rightImage;

	private View leftContainer;

	private View rightContainer;

	private SingleFeedInfo feedInfo;

	private HttpTaskManager taskManager;

	/**
	 * Each result object is created once and reused by every later request of the same kind;
	 * onFailed reads its message.
	 */
	private CommonResultInfo likeResult;

	private CommonResultInfo unlikeResult;

	/**
	 * Feeds the latest like and unlike requests were sent for.
	 */
	private SingleFeedInfo likedFeed;

	private SingleFeedInfo unlikedFeed;

	private FeedOperationMode mode;

	private Handler handler;

	public FeedOperation(Context context) {
		super(context);
		initView(context);
	}

	public FeedOperation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FeedOperation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void updateImages() {
		switch (mode) {
		case LIKE_UNLIKE:
			setLeftImage(R.drawable.community_selector_btn_up);
			setRightImage(R.drawable.community_selector_btn_down);
			break;
		default:
			break;
		}
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.community_feed_operation, this);
		leftText = (TextView) findViewById(R.id.left_text);
		rightText = (TextView) findViewById(R.id.right_text);
		leftImage = (ImageView) findViewById(R.id.left_image);
		rightImage = (ImageView) findViewById(R.id.right_image);
		leftContainer = findViewById(R.id.left_container);
		rightContainer = findViewById(R.id.right_container);
		mode = FeedOperationMode.LIKE_COMMENT;
		leftContainer.setOnClickListener(this);
		rightContainer.setOnClickListener(this);
		taskManager = HttpTaskManager.getInstance();
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Records the feed at send time, so the callback updates that feed even if setData binds
	 * another one before the reply. The third request argument is 0 when the feed already reports
	 * the user's like and 1 otherwise.
	 */
	private void likeFeed() {
		if (null != feedInfo) {
			if (null == likeResult) {
				likeResult = new CommonResultInfo();
			}
			likedFeed = feedInfo;
			FeedActionRequest request = new FeedActionRequest(getContext(),
					feedInfo, feedInfo.hasInnerRep() ? 0 : 1, 1,
					likeResult, CommunityBaseActivity.getLanguage(getContext()));
			request.setHandler(handler);
			request.setTaskId(TYPE_LIKE);
			request.setListener(this);
			ObtainDataUtils.addPrevPageReferer(getContext(), request);
			taskManager.execute(request);
		}
	}

	/**
	 * Works like likeFeed but uses the unlike flag, with 2 in place of 1 as the fourth argument.
	 */
	private void unlikeFeed() {
		if (null != feedInfo) {
			if (null == unlikeResult) {
				unlikeResult = new CommonResultInfo();
			}
			unlikedFeed = feedInfo;
			FeedActionRequest request = new FeedActionRequest(getContext(),
					feedInfo, feedInfo.isInnerUnlike() ? 0 : 1, 2,
					unlikeResult, CommunityBaseActivity.getLanguage(getContext()));
			request.setHandler(handler);
			request.setTaskId(TYPE_UNLIKE);
			request.setListener(this);
			ObtainDataUtils.addPrevPageReferer(getContext(), request);
			taskManager.execute(request);
		}
	}

	public FeedOperationMode getMode() {
		return mode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_container:
			switch (mode) {
			case LIKE_UNLIKE:
				if (UserManager.getInstance().checkLoginState()) {
					likeFeed();
				} else {
					if (getContext() instanceof CommunityBaseActivity) {
						((CommunityBaseActivity) getContext()).setupMockPage();
					}
				}
				break;
			default:
				break;
			}
			break;

		case R.id.right_container:
			switch (mode) {
			case LIKE_UNLIKE:
				if (UserManager.getInstance().checkLoginState()) {
					unlikeFeed();
				} else {
					if (getContext() instanceof CommunityBaseActivity) {
						((CommunityBaseActivity) getContext()).setupMockPage();
					}
				}
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Any tag other than TYPE_LIKE gets the unlike message. A non-empty message in the stored
	 * result replaces the local string.
	 */
	@Override
	public void onFailed(int tag, int errorCode) {
		String message = null;
		switch (tag) {
		case TYPE_LIKE:
			message = getContext().getString(R.string.praise_failed);
			if (likeResult != null && !TextUtils.isEmpty(likeResult.getMessage())) {
				message = likeResult.getMessage();
			}
			break;

		default:
			message = getContext().getString(R.string.unlike_failed);
			if (unlikeResult != null && !TextUtils.isEmpty(unlikeResult.getMessage())) {
				message = unlikeResult.getMessage();
			}
			break;
		}
		Toast toast = Toast.makeText(getContext(), message,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * XOR with 1 toggles the 0/1 flag, and the count then moves to match: a feed with flag 0 and
	 * reputation 5 becomes flag 1 and reputation 6, and a second success brings it back to 0 and
	 * 5. The bar is then redrawn from the currently bound feed, which may not be the one just
	 * changed.
	 */
	@Override
	public void onSuccess(int tag) {
		switch (tag) {
		case TYPE_LIKE:
			likedFeed.setInnerRep(likedFeed.getInnerRep() ^ 1);
			likedFeed.setReputation(likedFeed.getReputation()
					+ (likedFeed.hasInnerRep() ? 1 : -1));
			break;
		case TYPE_UNLIKE:
			unlikedFeed.setInnerUnlike(unlikedFeed.getInnerUnlike() ^ 1);
			unlikedFeed.setUnlike(unlikedFeed.getUnlike()
					+ (unlikedFeed.isInnerUnlike() ? 1 : -1));
			break;
		default:
			break;
		}
		setData(feedInfo);
	}

	/**
	 * Counts below zero leave the existing text in place. The mode decides what the right side
	 * shows: the unlike count and flag, or the reply count with the comment flag. In LIKE_COMMENT,
	 * both selections change only when the reply count is not negative. Call setMode first so the
	 * right mode is used.
	 */
	@Override
	public void setData(SingleFeedInfo info) {
		if (this.feedInfo != info) {
			this.feedInfo = info;
		}
		if (info.getReputation() >= 0) {
			String txt = String.valueOf(info.getReputation());
			leftText.setText(txt);
		}
		switch (mode) {
		case LIKE_UNLIKE:
			if (info.getUnlike() >= 0) {
				String txt = String.valueOf(info.getUnlike());
				rightText.setText(txt);
			}
			leftContainer.setSelected(info.hasInnerRep());
			rightContainer.setSelected(info.isInnerUnlike());
			break;
		case LIKE_COMMENT:
			if (info.getReplies() >= 0) {
				String txt = String.valueOf(info.getReplies());
				rightText.setText(txt);
				leftContainer.setSelected(info.hasInnerRep());
				rightContainer.setSelected(info.hasComment());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A non-null listener replaces this view's own handler on the left button, so taps there no
	 * longer send like requests; null keeps the current handler.
	 */
	public void setLeftClickListener(View.OnClickListener listener) {
		if (null != listener) {
			leftContainer.setOnClickListener(listener);
		}
	}

	/**
	 * Zero or negative ids are ignored, and the current image stays.
	 */
	public void setLeftImage(int val) {
		if (val > 0) {
			leftImage.setImageResource(val);
		}
	}

	public void setLeftTag(Object tag) {
		leftContainer.setTag(tag);
	}

	public void setLeftText(CharSequence text) {
		leftText.setText(text);
	}

	/**
	 * Only LIKE_UNLIKE changes the images; other modes keep whatever images are set. Counts are
	 * not redrawn until the next setData.
	 */
	public void setMode(FeedOperationMode mode) {
		this.mode = mode;
		updateImages();
	}

	public void setRightClickListener(View.OnClickListener listener) {
		if (null != listener) {
			rightContainer.setOnClickListener(listener);
		}
	}

	public void setRightImage(int val) {
		if (val > 0) {
			rightImage.setImageResource(val);
		}
	}

	public void setRightTag(Object tag) {
		rightContainer.setTag(tag);
	}

	public void setRightText(CharSequence text) {
		rightText.setText(text);
	}

	/**
	 * The tag is copied to both buttons as well, so a click listener set on either button can read
	 * it from the view it receives.
	 */
	@Override
	public void setTag(Object tag) {
		setLeftTag(tag);
		setRightTag(tag);
		super.setTag(tag);
	}

}
