/*
 * Shows one community feed post with a header (title, content, row of likers), a paged comment
 * list, and like, reply and share actions. onCreate reads the SingleFeedInfo from the intent,
 * builds the header, shows that summary right away and starts the first comment request; onResume
 * requests the full FeedDetailInfo while feedDetail is null. Every request runs through
 * HttpTaskManager with this activity as its TaskCallback, and onSuccess and onFailed switch on the
 * task id to update the views. Likes and replies change the local feedInfo and broadcast it, so
 * other screens holding the same feed can update.
 */
package com.baidu.androidstore.content.community.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.adapter.CommentHolder;
import com.baidu.androidstore.content.community.data.CommentListInfo;
import com.baidu.androidstore.content.community.data.CommonResultInfo;
import com.baidu.androidstore.content.community.data.FeedDetailInfo;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.request.CommentListRequest;
import com.baidu.androidstore.content.community.request.FeedActionRequest;
import com.baidu.androidstore.content.community.request.FeedDetailRequest;
import com.baidu.androidstore.content.community.widget.FeedComment;
import com.baidu.androidstore.content.community.widget.FeedContent;
import com.baidu.androidstore.content.community.widget.FeedContentMode;
import com.baidu.androidstore.content.community.widget.FeedTitle;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.share.ShareController;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.share.facebook.FacebookShareInfo;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.StoreDialogBuilder;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * Acts as its own click, row-click, task and load-more listener, so all events and request results
 * come back to the switch statements below.
 */
public class CommunityFeedDetailActivity extends CommunityBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TaskCallback, OnRefreshListener {
    private static final String TAG = CommunityFeedDetailActivity.class.getSimpleName();

    /**
     * Task ids given to each request and matched in onSuccess and onFailed to tell which request
     * finished.
     */
    private static final int LIKE_POST = 101;
    private static final int GET_COMMENTS = 102;
    private static final int GET_FEED_DETAIL = 103;

    /**
     * Operation codes sent with FeedActionRequest: OPT_LIKE when the button is not selected,
     * OPT_UNLIKE when it is.
     */
    private static final int OPT_UNLIKE = 0;
    private static final int OPT_LIKE = 1;
    /**
     * Matches the horizontal margins each like item gets in addLikeItem (8 left plus 1 right),
     * added per child in measureLikeListWidth.
     */
    private static final int HEADER_PADDING_OFFSET = 9;

    /**
     * Request code for the reply screen; onActivityResult reloads comments only for this code with
     * RESULT_OK.
     */
    private static final int REQUEST_POST_OR_REPLY = 11;

    protected HttpTaskManager taskRunner;

    // content
    private SingleFeedInfo feedInfo;
    /**
     * Null until a detail load starts; loadFeedDetail sets it before the request runs, and
     * onFailed sets it back to null so the next onResume retries.
     */
    FeedDetailInfo feedDetail;
    /**
     * Created once in setLoadingVisible and reused as the result holder for every comment request.
     */
    private CommentListInfo commentListInfo;
    /**
     * Created on the first like toggle and reused; onFailed reads its message to build the error
     * toast.
     */
    private CommonResultInfo praiseResult;

    /**
     * Paging cursor passed to each CommentListRequest; it starts at 0 and is updated from
     * getLastPid only when that value is nonzero.
     */
    private int commentTotal;
    /**
     * The last flag given to setLoadingVisible; it goes to the comment request and to
     * appendComments.
     */
    private boolean isLoadingMore;

    /**
     * Value of "extra_from", 0 when absent; 0 makes the share preview use feedInfo, any other
     * value requires a loaded feedDetail.
     */
    private int fromSource;

    // request
    private FeedDetailRequest feedDetailTask;
    private CommentListRequest commentListTask;

    // UI
    private FeedTitle feedTitle;
    private FeedContent feedContent;
    private FeedComment commentList;

    private ImageView likeButton;
    private LinearLayout likeListContainer;
    /**
     * Once true, addLikeItem adds nothing until refreshLikeList resets it.
     */
    private boolean likeListFull;

    // share
    Dialog shareDialog;
    EditText shareContentEdit;
    ShareController shareHelper;
    private RecyclingImageView shareImage;
    private TextView shareContentText;

    /**
     * Packs the feed and its source into a bundle under the same keys onCreate reads back.
     */
    public static void start(Context context, SingleFeedInfo feedInfo, int fromWhere) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_from", fromWhere);
        bundle.putParcelable("extra_feed_info", feedInfo);
        // 将extra_from一起传过去
        IntentLauncher.startActivityWithBundle(context, CommunityFeedDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedInfo = getIntent().getParcelableExtra("extra_feed_info");
        fromSource = getIntent().getIntExtra("extra_from", 0);
        setNavigationMode(3);
        setNavigationTitle(getString(R.string.post_detail));
        setNavigationBackgroundColor(getResources().getColor(R.color.color_all_bg));
        // The header must be inflated and bound before bindFeedData touches feedTitle, feedContent
        // and likeButton.
        addContentView(layoutInflater.inflate(R.layout.activity_community_feed_detail, null));
        registerPostReceiver();
        bindFeedData();
        // Must follow bindFeedData, which assigns taskRunner that this comment request needs.
        restartActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shareHelper exists only if the user confirmed a share while share text was available.
        if(shareHelper != null){
            shareHelper.release();
        }
    }

    @Override
    protected void restartActivity() {
        setLoadingVisible(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "requestCode : " + requestCode + " resultCode : " + resultCode);
        // Only RESULT_OK from the reply screen acts: comments are requested again and the reply
        // count is raised and broadcast.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                case REQUEST_POST_OR_REPLY:
                    setLoadingVisible(true);
                    incrementReplyCount();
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
    public void onBackExhausted() {
        setLoadingVisible(false);
    }

    @Override
    public void onClick(View v) {
        // Like and reply are gated on checkLogin; share works without login.
        switch (v.getId()) {
        case R.id.btn_like:
            if(checkLogin()){
                toggleLike();
            }
            break;

        case R.id.btn_reply:
            if(checkLogin()){
                startPostReply();
            }
            break;

        case R.id.btn_share:
            showShareDialog();
            break;

        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // feedDetail is null on the first resume and after a failed detail load, so coming back
        // retries; while a load is running it is already non-null and no second request starts.
        if (feedDetail == null) {
            loadFeedDetail();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose tag is not a CommentHolder with a comment are ignored.
        CommentHolder holder = (CommentHolder) view.getTag();
        if (holder != null && holder.comment != null) {
            if(checkLogin()){
                // Opens the reply screen aimed at the tapped comment's post id and author name.
                Intent intent = new Intent(this, CommunityNewPostAndReplyActivity.class);
                intent.putExtra("extra_from", PicSourceType.FROM_POST_REPLY);
                intent.putExtra("extra_id", holder.comment.getPostId());
                intent.putExtra("extra_reply_to", holder.comment.getUserName());
                startActivityForResult(intent, REQUEST_POST_OR_REPLY);
            }
        }
    }

    @Override
    public void onFailed(int id, int error) {
        Logger.e(TAG, "taskId : " + id + " failed!");
        switch (id) {
        case LIKE_POST:
            // toggleLike has already flipped the button, so a selected button means a like attempt
            // failed; the server message wins when present, otherwise the string matching that
            // attempt is shown.
            String errMsg = praiseResult != null && !TextUtils.isEmpty(praiseResult.getMessage()) ? praiseResult
                    .getMessage() : getString(likeButton.isSelected() ? R.string.praise_failed
                    : R.string.unlike_failed);
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            // Reverts the optimistic toggle on both the button and feedInfo.
            likeButton.setSelected(!likeButton.isSelected());
            feedInfo.setInnerRep(likeButton.isSelected() ? 1 : 0);
            break;

        case GET_COMMENTS:
            commentList.showState(1);
            break;

        case GET_FEED_DETAIL:
            dismissLoading();
            // Cleared so onResume requests the detail again.
            feedDetail = null;
            break;

        default:
            break;
        }
    }

    @Override
    public void onSuccess(int id) {
        switch (id) {
        case LIKE_POST:
            // Reloads the detail to refresh the likers row, then adjusts the local like count and
            // broadcasts it.
            loadFeedDetail();
            toggleLocalLike();
            break;

        case GET_COMMENTS:
            if (commentListInfo != null && commentListInfo.getComments() != null && commentListInfo.getComments().size() > 0) {
                // A nonzero last id becomes the cursor for the next page; 0 keeps the previous
                // cursor.
                if (commentListInfo.getLastPid() != 0) {
                    commentTotal = commentListInfo.getLastPid();
                }
                commentList.appendComments(commentListInfo.getComments(), isLoadingMore);
                commentList.showState(0);
            } else {
                // A missing or empty page shows the empty state without touching the existing
                // comments.
                commentList.showState(2);
            }
            break;

        case GET_FEED_DETAIL:
            dismissLoading();
            if (feedDetail != null) {
                feedTitle.setData(feedDetail);
                feedContent.setData(feedDetail);
                // The server's reputed flag replaces any optimistic button state.
                likeButton.setSelected(feedDetail.isReputed());
                refreshLikeList();
            }
            break;

        default:
            break;

        }
    }

    /**
     * Shows the passed-in summary at once, before the detail request returns.
     */
    private void bindFeedData() {
        taskRunner = HttpTaskManager.getInstance();
        if (feedInfo != null) {
            feedTitle.setData(feedInfo);
            feedContent.setData(feedInfo);
            likeButton.setSelected(feedInfo.hasInnerRep());
        }
    }

    /**
     * Adds one liker item while the row fits within AppConfig.startIndex pixels; when the next
     * item would not fit, it adds instead a square badge showing the total liker count and marks
     * the row full. A bgId of 0, as refreshLikeList passes, clears the item background.
     */
    private void addLikeItem(int bgId, String like) {
        if (!likeListFull) {
            TextView likeItem = new TextView(this);

            int buttonWidth = getResources().getDimensionPixelSize(R.dimen.community_like_container_height);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8, 0, 1, 0);
            likeItem.setLayoutParams(lp);
            likeItem.setTextSize(14.0f);
            likeItem.setTextColor(getResources().getColor(R.color.color_light_gray));
            likeItem.setGravity(Gravity.CENTER);
            likeItem.setSingleLine(true);
            likeItem.setEllipsize(TextUtils.TruncateAt.END);

            if (!TextUtils.isEmpty(like)) {
                likeItem.setText(like);
            }
            likeItem.setBackgroundResource(bgId);

            // Both widths come from UNSPECIFIED measure specs, so they are natural text widths,
            // independent of the parent's size.
            int originWidth = measureLikeListWidth(likeListContainer);
            likeItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (originWidth + likeItem.getMeasuredWidth() < AppConfig.startIndex) {
                likeListContainer.addView(likeItem);
                if (likeListContainer.getVisibility() != View.VISIBLE) {
                    likeListContainer.setVisibility(View.VISIBLE);
                }

            } else {
                // no more room: show the total count instead
                if (originWidth + buttonWidth > AppConfig.startIndex) {
                    // The last item is removed only when the badge itself would not fit beside the
                    // current items; the removal is not measured again.
                    likeListContainer.removeViewAt(likeListContainer.getChildCount() - 1);
                }
                // Only reached from refreshLikeList, which checks that feedDetail and its
                // reputations are non-null.
                likeItem.setText(String.valueOf(feedDetail.getReputations().size()));
                likeItem.setBackgroundResource(R.drawable.community_likedpeople_more);
                lp.width = buttonWidth;
                lp.height = buttonWidth;
                likeItem.setLayoutParams(lp);
                likeListContainer.addView(likeItem);
                likeListFull = true;
            }
        }
    }

    /**
     * Sums the natural widths of all children plus HEADER_PADDING_OFFSET per child; for example,
     * children 100 and 80 wide give 180 + 2 × 9 = 198.
     */
    private int measureLikeListWidth(ViewGroup viewGroup) {
        int width = 0;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = viewGroup.getChildAt(i);
            child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width += child.getMeasuredWidth();
        }
        return width + childCount * HEADER_PADDING_OFFSET;
    }

    /**
     * Sends the current feedInfo under "extra_feed_info" so receivers can take over its counts and
     * like state.
     */
    private void broadcastFeedAction(String action) {
        Intent dataIntent = new Intent(action);
        dataIntent.putExtra("extra_feed_info", feedInfo);
        sendBroadcast(dataIntent);
    }

    private void incrementReplyCount() {
        feedInfo.setReplies(feedInfo.getReplies() + 1);
        // Reply count changes go out with the same action used for likes.
        broadcastFeedAction("com.baidu.androidstore.like.notify");
    }

    /**
     * Starts a detail request with a new FeedDetailInfo that holds only the thread id; the request
     * fills it and onSuccess reads it.
     */
    private void loadFeedDetail() {
        if (feedInfo != null) {
            feedDetail = new FeedDetailInfo();
            feedDetail.setThreadId(feedInfo.getThreadId());
            feedDetailTask = new FeedDetailRequest(this, feedDetail);
            feedDetailTask.setListener(this);
            feedDetailTask.setHandler(mainHandler);
            feedDetailTask.setTaskId(GET_FEED_DETAIL);
            ObtainDataUtils.addPrevPageReferer(this, feedDetailTask);
            taskRunner.execute(feedDetailTask);
        }
    }

    private void refreshLikeList() {
        if (feedDetail != null && feedDetail.getReputations() != null && feedDetail.getReputations().size() > 0) {
            // 先把粘贴头像的按钮去掉再加进来
            likeListFull = false;
            // The loop stops at index 1, so the first child is kept while all later likers and any
            // count badge are removed before the list is rebuilt.
            if (likeListContainer.getChildCount() > 1) {
                for (int i = likeListContainer.getChildCount() - 1; i > 0; i--) {
                    likeListContainer.removeViewAt(i);
                }
            }
            for (String like : feedDetail.getReputations()) {
                addLikeItem(0, like);
            }
        } else {
            // With no likers the whole row is hidden.
            likeListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the header, looks up its views, adds it to the comment list and wires the like,
     * reply, share and load-more listeners.
     */
    private void registerPostReceiver() {
        View header = getLayoutInflater().inflate(R.layout.community_feed_detail_header, null);

        feedTitle = (FeedTitle) header.findViewById(R.id.feed_title);
        feedContent = (FeedContent) header.findViewById(R.id.feed_content);
        feedContent.setMode(FeedContentMode.DETAIL);

        likeButton = (ImageView) header.findViewById(R.id.btn_like);
        likeListContainer = (LinearLayout) header.findViewById(R.id.like_list_container);

        likeButton.setOnClickListener(this);

        commentList = (FeedComment) findViewById(R.id.feed_comment);
        commentList.setItemClickListener(this);
        commentList.addHeaderView(header);
        commentList.setAdapter(null);

        findViewById(R.id.btn_reply).setOnClickListener(this);
        commentList.setLoadMoreListener(this);

        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    /**
     * Each call builds a new comment request with the current cursor and flag; the result holder
     * is created once, seeded with the feed's thread id through setTotalCount.
     */
    private void setLoadingVisible(boolean isVisible) {
        isLoadingMore = isVisible;
        if (feedInfo != null) {
            if (commentListInfo == null) {
                commentListInfo = new CommentListInfo();
                commentListInfo.setTotalCount(feedInfo.getThreadId());
            }
            commentListTask = new CommentListRequest(this, commentListInfo, commentTotal, isLoadingMore);
            commentListTask.setListener(this);
            commentListTask.setHandler(mainHandler);
            commentListTask.setTaskId(GET_COMMENTS);
            ObtainDataUtils.addPrevPageReferer(this, commentListTask);
            taskRunner.execute(commentListTask);
        }
    }

    private void showShareDialog() {
        // Builder and listeners run only on the first call; the preview below is refreshed on
        // every call.
        if (shareDialog == null) {
            // 构造分享Dialog
            StoreDialogBuilder dialogBuilder = new StoreDialogBuilder(this);
            dialogBuilder.setTitle(R.string.app_name);
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentView = inflater.inflate(R.layout.community_share_dialog_content, null);
            shareContentEdit = (EditText) contentView.findViewById(R.id.share_content);
            shareContentText = (TextView) contentView.findViewById(R.id.content);
            shareImage = (RecyclingImageView) contentView.findViewById(R.id.image);

            dialogBuilder.setView(contentView).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                    if (shareContentEdit != null) {
                        // Cancel throws away any typed text so the next dialog starts empty.
                        shareContentEdit.setText(""); // clear content
                    }
                }
            }).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                    String content = "";
                    if (shareContentEdit != null) {
                        content = shareContentEdit.getText().toString();
                        shareContentEdit.setText(""); // clear content
                    }
                    if (feedDetail != null && !TextUtils.isEmpty(feedDetail.getShare())) {
                        // Share info is built only when the helper is first created, so later
                        // confirmations show it with the text typed on the first one.
                        if (shareHelper == null) {
                            shareHelper = new ShareController(CommunityFeedDetailActivity.this, 1);
                            // Typed text and the share string are joined with one space; typing
                            // "Nice" gives "Nice " followed by the share string, used for both
                            // Facebook and Twitter.
                            String facebookContent = content + " " + feedDetail.getShare();
                            new FacebookShareInfo();
                            ShareInfoValues shareValues = new ShareInfoBuilder()
                                    .setFacebookShare(0, facebookContent, null,
                                            null, null, feedDetail.getShare(), false)
                                    .setTwitterShare(facebookContent, feedDetail.getShare(), false)
                                    .setShareTitle(getString(R.string.app_name)).build();
                            shareHelper.setShareInfo(shareValues);
                        }
                        shareHelper.show();
                    } else {
                        Toast.makeText(CommunityFeedDetailActivity.this, R.string.get_share_content_error,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            shareDialog = dialogBuilder.create();
        }

        SingleFeedInfo shareContent = null;
        // A source of 0 previews the passed-in feed; any other source needs loaded detail with
        // share text, or a toast is shown and the dialog stays closed.
        if (fromSource == 0) {
            shareContent = this.feedInfo;
        } else {
            if (feedDetail == null || TextUtils.isEmpty(feedDetail.getShare())) {
                Toast.makeText(CommunityFeedDetailActivity.this, R.string.get_share_content_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // FeedDetailInfo is assigned to a SingleFeedInfo variable, so it is a subtype and
            // offers the same message and picture getters.
            shareContent = feedDetail;
        }

        if (shareContent != null) {
            // getMessage2 is rendered as HTML, and only the first picture URL is previewed.
            shareContentText.setText(Html.fromHtml(shareContent.getMessage2()));
            if (shareContent.getPicSrcUrls() != null && shareContent.getPicSrcUrls().size() > 0) {
                shareImage.setImageUrl(shareContent.getPicSrcUrls().get(0));
                shareImage.setVisibility(View.VISIBLE);
            } else {
                shareImage.setVisibility(View.GONE);
            }

        }
        // Keeps a second tap from calling show on a dialog that is already open.
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * 用户发表回复
     */
    private void startPostReply() {
        // Replying to the thread targets its first post and the feed author, so it needs the
        // detail loaded with a positive first post id.
        if (feedDetail != null && feedDetail.getFirstPost() > 0) {
            Intent intent = new Intent(this, CommunityNewPostAndReplyActivity.class);
            intent.putExtra("extra_from", PicSourceType.FROM_POST_REPLY);
            intent.putExtra("extra_id", feedDetail.getFirstPost());
            intent.putExtra("extra_reply_to", feedInfo.getUserName());
            startActivityForResult(intent, REQUEST_POST_OR_REPLY);
        } else {
            Toast.makeText(this, R.string.community_reply_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the like or unlike request, then flips the button and feedInfo at once; onFailed
     * reverts both, and onSuccess reloads the detail.
     */
    private void toggleLike() {
        if (praiseResult == null) {
            praiseResult = new CommonResultInfo();
        }
        int optType = likeButton.isSelected() ? OPT_UNLIKE : OPT_LIKE;
        FeedActionRequest likePostTask = new FeedActionRequest(this, feedInfo, optType, 1, praiseResult,
                getLanguage(this));
        likePostTask.setHandler(mainHandler);
        likePostTask.setTaskId(LIKE_POST);
        likePostTask.setListener(this);
        ObtainDataUtils.addPrevPageReferer(this, likePostTask);
        taskRunner.execute(likePostTask);
        // Runs after execute, which is why onFailed finds the button already flipped.
        likeButton.setSelected(optType == OPT_LIKE);
        feedInfo.setInnerRep(optType == OPT_LIKE ? 1 : 0);
    }

    /**
     * hasInnerRep already holds the new state set in toggleLike, so a like raises the count (5
     * becomes 6) and an unlike lowers it.
     */
    private void toggleLocalLike() {
        feedInfo.setReputation(feedInfo.getReputation() + (feedInfo.hasInnerRep() ? 1 : -1));
        broadcastFeedAction("com.baidu.androidstore.like.notify");
    }
}
