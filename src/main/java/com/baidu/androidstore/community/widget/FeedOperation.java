/*
 * Shows a two-button action bar for a feed item, with a count beside each button, and in
 * LIKE_UNLIKE mode sends praise and unlike toggles to the server. A click checks login, builds a
 * LikeTask around the bound feed and runs it through the TaskManager. The task reports back by id,
 * 0 for praise and 1 for unlike. onSuccess flips the state and adjusts the count on the feed the
 * request was sent for, then redraws; onFailed shows a toast. In other modes the bar only displays
 * counts, and callers attach their own click listeners.
 */
package com.baidu.androidstore.community.widget;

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
import com.baidu.androidstore.community.data.CommonResultInfo;
import com.baidu.androidstore.community.data.SingleFeedInfo;
import com.baidu.androidstore.community.task.LikeTask;
import com.baidu.androidstore.community.ui.BaseCommunityActivity;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.task.TaskListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.user.UserManager;

public class FeedOperation extends FeedBaseView implements View.OnClickListener, TaskListener {

    private TextView leftText;

    private TextView rightText;

    private ImageView leftImage;

    private ImageView rightImage;

    private View leftContainer;

    private View rightContainer;

    private FeedOperationMode mode;

    private SingleFeedInfo feedInfo;

    /**
     * Shared TaskManager instance that runs the like tasks.
     */
    private TaskManager taskExecutor;

    /**
     * Bound to the main looper and given to every task.
     */
    private Handler handler;

    /**
     * Created once and reused for every praise request; onFailed reads its message.
     */
    private CommonResultInfo praiseResult;

    private CommonResultInfo unlikeResult;

    /**
     * Feeds the latest praise and unlike requests were sent for.
     */
    private SingleFeedInfo praiseFeed;

    private SingleFeedInfo unlikeFeed;

    public FeedOperation(Context context) {
        super(context);
        init(context);
    }

    public FeedOperation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedOperation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only LIKE_UNLIKE swaps in its own images; any other mode keeps whatever images are already
     * set.
     */
    private void refreshModeImages() {
        switch (mode) {
            case LIKE_UNLIKE:
                setLeftImage(R.drawable.community_selector_btn_up);
                setRightImage(R.drawable.community_selector_btn_down);
                break;
            default:
                break;
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.community_feed_operation, this);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        leftImage = (ImageView) findViewById(R.id.left_image);
        rightImage = (ImageView) findViewById(R.id.right_image);
        leftContainer = findViewById(R.id.left_container);
        rightContainer = findViewById(R.id.right_container);
        // Defaults to LIKE_COMMENT, in which onClick does nothing, so the bar is inert until
        // setMode or custom listeners change it.
        mode = FeedOperationMode.LIKE_COMMENT;
        leftContainer.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
        taskExecutor = TaskManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sends a praise toggle for the bound feed: the action argument is 1 when the feed is not
     * praised yet and 0 when it is, the type argument is 1, and task id 0 routes the result. The
     * feed is stored in praiseFeed so the result applies to the feed the request was made for,
     * even if setData binds another feed meanwhile.
     */
    private void togglePraise() {
        if (feedInfo != null) {
            if (praiseResult == null) {
                praiseResult = new CommonResultInfo();
            }
            praiseFeed = feedInfo;
            LikeTask task = new LikeTask(getContext(), feedInfo,
                    !feedInfo.isPraised() ? 1 : 0, 1,
                    praiseResult, BaseCommunityActivity
                            .getRequestSource(getContext()));
            task.setHandler(handler);
            task.setTaskId(0);
            task.setListener(this);
            RequestHelper.prepareRequest(getContext(), task);
            taskExecutor.execute(task);
        }
    }

    /**
     * Mirrors togglePraise for the unlike action: type 2, task id 1, with the feed kept in
     * unlikeFeed.
     */
    private void toggleUnlike() {
        if (feedInfo != null) {
            if (unlikeResult == null) {
                unlikeResult = new CommonResultInfo();
            }
            unlikeFeed = feedInfo;
            LikeTask task = new LikeTask(getContext(), feedInfo,
                    !feedInfo.isUnliked() ? 1 : 0,
                    2, unlikeResult,
                    BaseCommunityActivity.getRequestSource(getContext()));
            task.setHandler(handler);
            task.setTaskId(1);
            task.setListener(this);
            RequestHelper.prepareRequest(getContext(), task);
            taskExecutor.execute(task);
        }
    }

    public FeedOperationMode getMode() {
        return mode;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_container:
                switch (mode) {
                    case LIKE_UNLIKE:
                        // A user who is not logged in gets the login screen, but only when the
                        // context is a BaseCommunityActivity; otherwise the click is dropped.
                        if (UserManager.getInstance().isLoggedIn()) {
                            togglePraise();
                        } else {
                            if (getContext() instanceof BaseCommunityActivity) {
                                ((BaseCommunityActivity) getContext()).showLogin();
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
                        if (UserManager.getInstance().isLoggedIn()) {
                            toggleUnlike();
                        } else {
                            if (getContext() instanceof BaseCommunityActivity) {
                                ((BaseCommunityActivity) getContext()).showLogin();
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

    @Override
    public void onFailed(int taskId, int errorCode) {
        String errorMessage;
        switch (taskId) {
            case 0:
                errorMessage = getContext().getString(R.string.praise_failed);
                if (praiseResult != null && !TextUtils.isEmpty(praiseResult.getMessage())) {
                    errorMessage = praiseResult.getMessage();
                }
                break;
            default:
                errorMessage = getContext().getString(R.string.unlike_failed);
                if (unlikeResult != null && !TextUtils.isEmpty(unlikeResult.getMessage())) {
                    errorMessage = unlikeResult.getMessage();
                }
                break;
        }
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(int taskId) {
        switch (taskId) {
            case 0:
                // XOR with 1 flips the state between 0 and 1. The count then moves by one
                // according to isPraised after the flip: for example, a count of 5 becomes 6 when
                // the feed now reports praised, and 4 otherwise.
                praiseFeed.setPraiseState(praiseFeed.getPraiseState() ^ 1);
                int praises = praiseFeed.getPraiseCount();
                praiseFeed.setPraiseCount(praiseFeed.isPraised() ? praises + 1 : praises - 1);
                break;
            case 1:
                unlikeFeed.setUnlikeState(unlikeFeed.getUnlikeState() ^ 1);
                int unlikes = unlikeFeed.getUnlikeCount();
                unlikeFeed.setUnlikeCount(unlikeFeed.isUnliked() ? unlikes + 1 : unlikes - 1);
                break;
            default:
                break;
        }
        // Redraws from feedInfo, the feed currently bound, which is not necessarily the one whose
        // state just changed.
        setData(feedInfo);
    }

    @Override
    public void setData(SingleFeedInfo data) {
        if (feedInfo != data) {
            feedInfo = data;
        }
        if (data.getPraiseCount() >= 0) {
            leftText.setText(String.valueOf(data.getPraiseCount()));
        }
        switch (mode) {
            case LIKE_UNLIKE:
                if (data.getUnlikeCount() >= 0) {
                    rightText.setText(String.valueOf(data.getUnlikeCount()));
                }
                leftContainer.setSelected(data.isPraised());
                rightContainer.setSelected(data.isUnliked());
                break;
            case LIKE_COMMENT:
                if (data.getCommentCount() >= 0) {
                    rightText.setText(String.valueOf(data.getCommentCount()));
                    leftContainer.setSelected(data.isPraised());
                    rightContainer.setSelected(data.isCommented());
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null listener is ignored, so the click handling from init cannot be removed through this
     * method; a non-null one replaces it.
     */
    public void setLeftClickListener(OnClickListener listener) {
        if (listener != null) {
            leftContainer.setOnClickListener(listener);
        }
    }

    /**
     * Resource ids of 0 or below are ignored.
     */
    public void setLeftImage(int resId) {
        if (resId > 0) {
            leftImage.setImageResource(resId);
        }
    }

    public void setLeftTag(Object tag) {
        leftContainer.setTag(tag);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    /**
     * The mode images change right away, but the counts and selected states change only on the
     * next setData.
     */
    public void setMode(FeedOperationMode mode) {
        this.mode = mode;
        refreshModeImages();
    }

    public void setRightClickListener(OnClickListener listener) {
        if (listener != null) {
            rightContainer.setOnClickListener(listener);
        }
    }

    public void setRightImage(int resId) {
        if (resId > 0) {
            rightImage.setImageResource(resId);
        }
    }

    public void setRightTag(Object tag) {
        rightContainer.setTag(tag);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    @Override
    public void setTag(Object tag) {
        setLeftTag(tag);
        setRightTag(tag);
        super.setTag(tag);
    }
}
