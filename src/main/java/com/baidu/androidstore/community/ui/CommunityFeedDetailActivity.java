/*
 * Shows one community feed: a header with its title, content, like button and a row of users who
 * liked it, above a paged comment list, plus reply, like and share actions. The caller's
 * SingleFeedInfo is shown at once, then a detail request (task id 103), comment requests (102) and
 * like requests (101) run through TaskManager and report back to onSuccess and onFailed, which
 * branch on those ids. A like is shown before the server answers and is rolled back on failure.
 * Like and comment counts are changed on the shared feedInfo and broadcast so other screens can
 * update.
 */
package com.baidu.androidstore.community.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.community.adapter.CommentTag;
import com.baidu.androidstore.community.task.CommentListTask;
import com.baidu.androidstore.community.task.FeedDetailTask;
import com.baidu.androidstore.community.task.LikeTask;
import com.baidu.androidstore.community.data.CommentListInfo;
import com.baidu.androidstore.community.data.CommonResultInfo;
import com.baidu.androidstore.community.data.FeedDetailInfo;
import com.baidu.androidstore.community.data.SingleFeedInfo;
import com.baidu.androidstore.community.widget.ContentMode;
import com.baidu.androidstore.community.widget.FeedComment;
import com.baidu.androidstore.community.widget.FeedContent;
import com.baidu.androidstore.community.widget.FeedTitle;
import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.share.ShareCallback;
import com.baidu.androidstore.share.ShareHelper;
import com.baidu.androidstore.share.ShareInfoBuilder;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.share.ShareType;
import com.baidu.androidstore.task.TaskListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.DialogBuilder;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 动态详情页
 */
public class CommunityFeedDetailActivity extends BaseCommunityActivity
        implements OnClickListener, OnItemClickListener, TaskListener,
        ShareCallback, OnRefreshListener {

    private static final String TAG = CommunityFeedDetailActivity.class
            .getSimpleName();

    private SingleFeedInfo feedInfo;

    FeedDetailInfo feedDetail;
    private FeedDetailTask feedDetailTask;

    private CommonResultInfo likeResult;

    private FeedTitle titleView;
    private FeedContent contentView;
    private ImageView likeButton;
    private LinearLayout likeListContainer;
    private FeedComment commentView;

    private CommentListInfo commentList;
    private CommentListTask commentListTask;
    private boolean refreshing;
    private int commentTotal;

    Dialog shareDialog;
    EditText shareEditText;
    private TextView shareContentView;
    private RecyclingImageView shareImageView;
    private int from;

    ShareHelper shareHelper;

    protected TaskManager taskManager;

    private boolean likeListFull;

    /**
     * Packs the feed and the entry source into the extras that onCreate reads back under the same
     * keys; a from value of 0 later makes the share dialog preview this feed instead of the loaded
     * detail.
     */
    public static void start(Context context, SingleFeedInfo feed, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_from", from);
        bundle.putParcelable("extra_feed_info", feed);
        ActivityLauncher.launch(context, CommunityFeedDetailActivity.class, bundle);
    }

    /**
     * The order matters: views must exist before bindData fills them from the passed feed, and
     * onRefresh then requests the first page of comments. The detail itself is requested in
     * onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedInfo = getIntent().getParcelableExtra("extra_feed_info");
        // Defaults to 0 when the extra is absent, which selects the passed-feed branch in
        // showShareDialog.
        from = getIntent().getIntExtra("extra_from", 0);

        setTitleBarStyle(3);
        setTitle(getString(R.string.post_detail));
        setContentBackground(getResources().getColor(R.color.color_all_bg));
        setBodyView(inflater.inflate(
                R.layout.activity_community_feed_detail, null));

        initViews();

        bindData();

        onRefresh();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shareHelper is only created when a share is first confirmed, so it may still be null
        // here.
        if (shareHelper != null) {
            shareHelper.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_reply:
            if (checkLogin()) {
                startReply();
            }
            break;
        case R.id.btn_like:
            if (checkLogin()) {
                toggleLike();
            }
            break;
        case R.id.btn_share:
            showShareDialog();
            break;
        }
    }

    /**
     * Task ids are fixed in the loaders: 101 from toggleLike, 102 from loadComments and 103 from
     * loadFeedDetail.
     */
    @Override
    public void onSuccess(int taskId) {
        switch (taskId) {
        // The like was accepted, so the count on feedInfo is moved by one in the direction now
        // stored, and the detail is fetched again so the liked-users row follows the change.
        case 101:
            loadFeedDetail();
            updateLikeCount();
            break;
        case 103:
            hideProgress();
            // Replaces the passed-feed display with the fuller detail, including the server's own
            // like state.
            if (feedDetail != null) {
                titleView.setData(feedDetail);
                contentView.setData(feedDetail);
                likeButton.setSelected(feedDetail.hasLiked());
                refreshLikeList();
            }
            break;
        case 102:
            if (commentList == null || commentList.getComments() == null
                    || commentList.getComments().size() <= 0) {
                commentView.showEmptyHint(2);
            } else {
                // A total of 0 leaves the earlier total in place; that total is handed to the next
                // CommentListTask.
                if (commentList.getTotal() != 0) {
                    commentTotal = commentList.getTotal();
                }
                // refreshing was set by the loadComments call that started this task, so a full
                // reload and a next page are told apart here.
                commentView.addComments(commentList.getComments(), refreshing);
                commentView.showEmptyHint(0);
            }
            break;
        }
    }

    @Override
    public void onFailed(int taskId, int errcode) {
        Logger.error(TAG, "taskId : " + taskId + " failed!");
        // Each failure is handled only for its own task id; any other id is only logged.
        switch (taskId) {
        case 101:
            // The button already shows the state that was attempted, so selected means a like
            // failed and unselected means an unlike failed; a non-empty server message in
            // likeResult takes priority over both strings.
            String message = likeResult != null
                    && !TextUtils.isEmpty(likeResult.getMessage()) ? likeResult.getMessage()
                    : getString(likeButton.isSelected() ? R.string.praise_failed
                            : R.string.unlike_failed);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // Undoes the change toggleLike made before sending, on both the button and feedInfo.
            likeButton.setSelected(!likeButton.isSelected());
            feedInfo.setLiked(likeButton.isSelected() ? 1 : 0);
            break;
        case 102:
            commentView.showEmptyHint(1);
            break;
        case 103:
            hideProgress();
            // Clearing the detail makes onResume request it again and makes startReply refuse
            // until it loads.
            feedDetail = null;
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Rows whose tag has no comment are ignored, so only comment rows open a reply.
        CommentTag commentTag = (CommentTag) view.getTag();
        if (commentTag != null && commentTag.comment != null) {
            if (checkLogin()) {
                Intent intent = new Intent(this,
                        CommunityNewPostAndReplyActivity.class);
                intent.putExtra("extra_from",
                        NewPostMode.FROM_POST_REPLY);
                intent.putExtra("extra_id",
                        commentTag.comment.getId());
                intent.putExtra(
                        "extra_reply_to",
                        commentTag.comment.getAuthor());
                // Request code 11 is shared with startReply, so onActivityResult handles both
                // kinds of reply the same way.
                startActivityForResult(intent, 11);
            }
        }
    }

    @Override
    public void onShareResult(boolean success, ShareType type) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // feedDetail is null before the first load and after a failed one; loadFeedDetail assigns
        // a new object at once, so later resumes do not request it again.
        if (feedDetail == null) {
            loadFeedDetail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "requestCode : " + requestCode + " resultCode : "
                + resultCode);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 11) {
            // After a successful reply the list is reloaded from the start and the comment count
            // on feedInfo goes up by one.
            loadComments(true);
            incrementLikeCount();
        }
    }

    private void initViews() {

        // The like button and like row live in a header view added to the comment list, so they
        // scroll with the comments; reply and share buttons are found in the activity layout.
        View headerView = getLayoutInflater().inflate(
                R.layout.community_feed_detail_header, null);
        titleView = (FeedTitle) headerView.findViewById(R.id.feed_title);
        contentView = (FeedContent) headerView.findViewById(R.id.feed_content);
        contentView.setMode(ContentMode.DETAIL);
        likeButton = (ImageView) headerView.findViewById(R.id.btn_like);
        likeListContainer = (LinearLayout) headerView
                .findViewById(R.id.like_list_container);
        likeButton.setOnClickListener(this);
        commentView = (FeedComment) findViewById(R.id.feed_comment);
        commentView.setItemClickListener(this);
        commentView.addHeaderView(headerView);
        // Passing null lets the FeedComment widget set up its own list contents after the header
        // has been added.
        commentView.setAdapter(null);
        findViewById(R.id.btn_reply).setOnClickListener(this);
        // Load-more events reach onBackExhausted, which fetches the next page.
        commentView.setLoadMoreListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    private void bindData() {
        taskManager = TaskManager.getInstance();

        // A missing feed extra leaves the header empty here, but loadFeedDetail, loadComments and
        // toggleLike all read feedInfo without a null check.
        if (feedInfo != null) {
            titleView.setData(feedInfo);
            contentView.setData(feedInfo);
            likeButton.setSelected(feedInfo.isLiked());
        }
    }

    private void loadFeedDetail() {

        // A fresh object carrying only the feed id is handed to the task for it to fill in.
        feedDetail = new FeedDetailInfo();
        feedDetail.setFeedId(feedInfo.getFeedId());

        feedDetailTask = new FeedDetailTask(this, feedDetail);
        feedDetailTask.setListener(this);
        feedDetailTask.setHandler(handler);
        feedDetailTask.setTaskId(103);
        RequestHelper.prepare(this, feedDetailTask);
        taskManager.addTask(feedDetailTask);
    }

    /**
     * refresh true requests from the start and false requests the next page; the same
     * CommentListInfo is reused across calls and is created once with this feed's id.
     */
    private void loadComments(boolean refresh) {
        refreshing = refresh;
        if (commentList == null) {
            commentList = new CommentListInfo();
            commentList.setFeedId(feedInfo.getFeedId());
        }

        commentListTask = new CommentListTask(this, commentList, commentTotal,
                refresh);
        commentListTask.setListener(this);
        commentListTask.setHandler(handler);
        commentListTask.setTaskId(102);
        RequestHelper.prepare(this, commentListTask);
        taskManager.addTask(commentListTask);
    }

    /**
     * Sends the changed feedInfo so other screens listening for this action can update their copy.
     */
    private void sendFeedBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_feed_info", feedInfo);
        sendBroadcast(intent);
    }

    /**
     * type 1 asks for a like and 0 for an unlike, chosen from the button's current state.
     */
    private void toggleLike() {
        int type = likeButton.isSelected() ? 0 : 1;
        // One result object is reused for every like request so onFailed can read the latest
        // server message.
        if (likeResult == null) {
            likeResult = new CommonResultInfo();
        }

        LikeTask likeTask = new LikeTask(this, feedInfo, type,
                1, likeResult, getSourceInfo(this));
        likeTask.setHandler(handler);
        likeTask.setTaskId(101);
        likeTask.setListener(this);
        RequestHelper.prepare(this, likeTask);
        taskManager.addTask(likeTask);

        // The new state is shown right away, before the request finishes; onFailed reverses both
        // the button and feedInfo.
        likeButton.setSelected(type == 1);
        feedInfo.setLiked(type == 1 ? 1 : 0);
    }

    private void startReply() {
        // A reply needs the post id from the loaded detail; with no detail yet, or an id of 0 or
        // less, only an error toast is shown.
        if (feedDetail == null || feedDetail.getPostId() <= 0) {
            Toast.makeText(this, R.string.community_reply_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, CommunityNewPostAndReplyActivity.class);
        intent.putExtra("extra_from",
                NewPostMode.FROM_POST_REPLY);
        intent.putExtra("extra_id",
                feedDetail.getPostId());
        intent.putExtra("extra_reply_to",
                feedInfo.getAuthor());
        startActivityForResult(intent, 11);
    }

    private void showShareDialog() {
        // The dialog and its views are built once and reused; the cancel and confirm buttons both
        // clear the typed text so the next opening starts empty.
        if (shareDialog == null) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(R.string.app_name);
            View layout = LayoutInflater.from(this).inflate(
                    R.layout.community_share_dialog_content, null);
            shareEditText = (EditText) layout
                    .findViewById(R.id.share_content);
            shareContentView = (TextView) layout.findViewById(R.id.content);
            shareImageView = (RecyclingImageView) layout
                    .findViewById(R.id.image);
            builder.setView(layout)
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (shareDialog != null) {
                                        shareDialog.dismiss();
                                    }
                                    if (shareEditText != null) {
                                        shareEditText.setText("");
                                    }
                                }
                            })
                    .setPositiveButton(R.string.common_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (shareDialog != null) {
                                        shareDialog.dismiss();
                                    }
                                    String content = "";
                                    if (shareEditText != null) {
                                        content = shareEditText.getText()
                                                .toString();
                                        shareEditText.setText("");
                                    }
                                    if (feedDetail != null
                                            && !TextUtils.isEmpty(feedDetail.getShareUrl())) {
                                        if (shareHelper == null) {
                                            shareHelper = new ShareHelper(
                                                    CommunityFeedDetailActivity.this);
                                        }
                                        // The share text is the typed message, a space and the
                                        // share URL; with nothing typed it is just a space then
                                        // the URL.
                                        content += " " + feedDetail.getShareUrl();

                                        shareHelper
                                                .setCallback(CommunityFeedDetailActivity.this);
                                        // The same text is used as content and summary, with the
                                        // app name as title and the share URL as link.
                                        ShareInfoValues shareInfo = new ShareInfoBuilder()
                                                .setType(0)
                                                .setContent(content)
                                                .setSummary(content)
                                                .setTitle(getString(R.string.app_name))
                                                .setUrl(feedDetail.getShareUrl()).build();
                                        shareHelper.setShareInfo(shareInfo);
                                        shareHelper.share();
                                    } else {
                                        Toast.makeText(
                                                CommunityFeedDetailActivity.this,
                                                R.string.get_share_content_error,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

            shareDialog = builder.create();
        }

        SingleFeedInfo data;
        // From source 0 the preview uses the passed feed with no check; any other source needs the
        // loaded detail with a share URL, or a toast is shown and the dialog stays closed.
        if (from == 0) {
            data = feedInfo;
        } else {
            data = feedDetail;
            if(data == null || TextUtils.isEmpty(feedDetail.getShareUrl())){
                Toast.makeText(this, R.string.get_share_content_error,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        if (data != null) {
            shareContentView.setText(Html.fromHtml(data.getContent()));
            // Only the first image URL is used for the preview; with no images the image view is
            // hidden.
            if (data.getImageUrls() != null && data.getImageUrls().size() > 0) {
                shareImageView.a((String) data.getImageUrls().get(0));
                shareImageView.setVisibility(View.VISIBLE);
            } else {
                shareImageView.setVisibility(View.GONE);
            }
        }
        if (!shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    /**
     * Called by the comment list when it needs more rows; asks for the next page without clearing
     * what is shown.
     */
    @Override
    public void onBackExhausted() {
        loadComments(false);
    }

    /**
     * Runs after a like request succeeds and uses the liked state that toggleLike stored: a like
     * adds one and an unlike subtracts one.
     */
    private void updateLikeCount() {
        int likeCount = feedInfo.getLikeCount();
        feedInfo.setLikeCount(likeCount + (feedInfo.isLiked() ? 1 : -1));
        sendFeedBroadcast("com.baidu.androidstore.like.notify");
    }

    /**
     * Despite the name this adds one to the comment count; it is broadcast under the same action
     * as like changes.
     */
    private void incrementLikeCount() {
        feedInfo.setCommentCount(feedInfo.getCommentCount() + 1);
        sendFeedBroadcast("com.baidu.androidstore.like.notify");
    }

    @Override
    protected void onRefresh() {
        loadComments(true);
    }
    
    /**
     * With no liked users the row is hidden and its children are left as they are. Otherwise the
     * first child is kept, every later child from a previous load is removed, and users are added
     * in order until addLikeView marks the row full.
     */
    private void refreshLikeList(){
        if(feedDetail == null 
                || feedDetail.getLikedUsers() == null 
                || feedDetail.getLikedUsers().size() <= 0){
            likeListContainer.setVisibility(View.GONE);
            return;
        }
        // Reset so the rebuilt row can take new entries; once addLikeView sets it, the remaining
        // users are skipped.
        likeListFull = false;
        if(likeListContainer.getChildCount() > 1){
            for(int i = likeListContainer.getChildCount() - 1; i > 0; i--){
                likeListContainer.removeViewAt(i);
            }
        }
        for(String user : feedDetail.getLikedUsers()){
            addLikeView(0, user);
        }
    }
    
    /**
     * Adds one name to the like row if it fits within AppConfig.startIndex, measured in pixels;
     * otherwise ends the row with a square button showing the total number of likers. bgId 0
     * leaves the name with no background.
     */
    private void addLikeView(int bgId, String text){
        if(likeListFull){
            return;
        }
        TextView itemView = new TextView(this);
        int moreBtnWidthOrHeight = getResources().getDimensionPixelSize(R.dimen.community_like_container_height);
        LayoutParams itemParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(8, 0, 1, 0);
        itemView.setLayoutParams(itemParams);
        itemView.setTextSize(14);
        itemView.setTextColor(getResources().getColor(R.color.color_light_gray));
        itemView.setGravity(Gravity.CENTER);
        itemView.setSingleLine(true);
        itemView.setEllipsize(TruncateAt.END);
        if(!TextUtils.isEmpty(text)){
            itemView.setText(text);
        }
        itemView.setBackgroundResource(bgId);
        // Children are measured without limits so their natural widths are summed, not widths
        // squeezed by the layout.
        int childrenActualWidth = measureChildrenWidth(likeListContainer);
        itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // For example, with 118 already used, a 50-wide name and a limit of 200, 168 is below the
        // limit and the name is added.
        if(childrenActualWidth + itemView.getMeasuredWidth() < AppConfig.startIndex){
            likeListContainer.addView(itemView);
            
            if(likeListContainer.getVisibility() != View.VISIBLE){
                likeListContainer.setVisibility(View.VISIBLE);
            }
        }else{
            // If even the square count button (width W) does not fit after the current children,
            // the last child is removed first to make room; with 118 used, W of 30 and a limit of
            // 140, 148 is over the limit, so one name goes.
            if(childrenActualWidth + moreBtnWidthOrHeight > AppConfig.startIndex){
                likeListContainer.removeViewAt(likeListContainer.getChildCount() - 1);
            }
            itemView.setText(String.valueOf(feedDetail.getLikedUsers().size()));
            itemView.setBackgroundResource(R.drawable.community_likedpeople_more);
            itemParams.width = moreBtnWidthOrHeight;
            itemParams.height = moreBtnWidthOrHeight;
            itemView.setLayoutParams(itemParams);
            likeListContainer.addView(itemView);
            // Once the count button is added, every later call returns at once until
            // refreshLikeList resets the flag.
            likeListFull = true;
        }
        
    }
    
    /**
     * Sums the natural widths of all children and adds 9 for each one to cover margins; two
     * children 40 and 60 wide give 100 plus 18, or 118. An empty group gives 0.
     */
    private int measureChildrenWidth(ViewGroup parent){
        int childCount = parent.getChildCount();
        int width = 0;
        for(int i = 0; i < childCount; i++){
            View child = parent.getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width += child.getMeasuredWidth();
        }
        width += 9 * childCount;
        return width;
    }

}
