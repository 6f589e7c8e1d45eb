/*
 * Lists comments for a resource, loading pages of 20 through ObtainCommentListTask and appending
 * each page to the adapter's list. restartActivity starts every request at the current list size.
 * onBackExhausted keeps requesting until the list reaches commentNum, which each success replaces
 * with the response's total. For resource type 2 a bottom bar opens SentCommentActivity, and a
 * comment returned from it is put at the top.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.request.ObtainCommentListTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.adapter.CommentAdapter;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表Activity
 *
 */
public class CommentListActivity extends BaseNavigationActivity implements View.OnClickListener,
        TaskCallback, OnRefreshListener {

    private List<CommentInfoOv> comments;
    private ScrollLoadMoreListView listView;
    private CommentAdapter adapter;
    private int resourceType;
    private String resourceId;
    /**
     * Starts from the comment_num extra, 0 when absent, and is replaced by the total from each
     * successful response.
     */
    private int commentNum;
    private FrameLayout bottomContainer;
    private ObtainCommentListTask request;
    private HttpTaskManager requestManager;
    private boolean showStar;


    public static void start(Context context, int resourceType, String resourceId, boolean showStar) {
        Bundle bundle = new Bundle();
        bundle.putInt("resource_type", resourceType);
        bundle.putString("resource_id", resourceId);
        bundle.putBoolean("show_star", showStar);
        IntentLauncher.startActivityWithBundle(context, CommentListActivity.class, bundle);
    }

    /**
     * Uses resource type 0 and passes no show_star flag, so readIntent defaults it to true.
     */
    public static void startForApp(Context context, String docid, int total) {
        Bundle extras = new Bundle();
        extras.putInt("resource_type", 0);
        extras.putString("resource_id", docid);
        extras.putInt("comment_num", total);
        IntentLauncher.startActivityWithBundle(context, CommentListActivity.class, extras);
    }

    /**
     * Called with 0 after a success, 1 after a failure and 2 once all comments are loaded. It also
     * gives the list container a white background.
     */
    private void showEmptyState(int listState) {
        listView.setLoadStateWithText(listState, R.string.str_no_data_txt_1);
        bottomContainer.setBackgroundResource(android.R.color.white);
    }

    private void setupMockPage() {
        initLoading(findViewById(R.id.ll_empty));
        bottomContainer = (FrameLayout) findViewById(R.id.fl_comment_list);
        listView = (ScrollLoadMoreListView) findViewById(R.id.lv_app_comments);
        comments = new ArrayList<>();
        adapter = new CommentAdapter(this, comments);
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(this, false);
        // This local shadows the FrameLayout field. The bar is shown only for resource type 2.
        View bottomContainer = findViewById(R.id.comment_bottom_container);
        bottomContainer.setOnClickListener(this);
        bottomContainer.setVisibility(resourceType == 2 ? View.VISIBLE : View.GONE);
    }

    private void readIntent() {
        Intent intent = getIntent();
        resourceType = intent.getIntExtra("resource_type", 0);
        resourceId = intent.getStringExtra("resource_id");
        commentNum = intent.getIntExtra("comment_num", 0);
        showStar = intent.getBooleanExtra("show_star", true);
    }

    private void openCommentEditor() {
        Intent intent = new Intent(this, SentCommentActivity.class);
        intent.putExtra("resource_type", resourceType);
        intent.putExtra("resource_id", resourceId);
        intent.putExtra("need_ranking", false);
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onBackExhausted() {
        int size = 0;
        if (comments != null) {
            size = comments.size();
        }
        // Example: with commentNum 45 and 40 loaded, another request for 20 starting at 40 is
        // sent; at 45 or more the footer gets state 2.
        if (comments == null || size < commentNum) {
            restartActivity();
        } else {
            showEmptyState(2);
        }
    }

    @Override
    protected void restartActivity() {
        // The loading view appears only while the list is empty. The offset is the current size,
        // so after two pages the third starts at 40. This needs comments to be non-null, which
        // holds from setupMockPage until onDestroy.
        if (comments != null && comments.size() == 0) {
            showLoading();
        }
        request = null;
        request = new ObtainCommentListTask(this, resourceType, resourceId);
        request.setCount(20);
        request.setStart(comments.size());
        request.setListener(this);
        request.setHandler(mainHandler);
        ObtainDataUtils.addPrevPageReferer(this, request);
        requestManager = HttpTaskManager.getInstance();
        requestManager.execute(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1234 matches openCommentEditor. A returned comment is prepended without refetching,
        // so the list size, and with it the next offset, grows by one.
        if (requestCode == 1234) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            CommentInfoOv result = data.getExtras().getParcelable("extra_comment_info");
            if (result != null) {
                comments.add(0, result);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_bottom_container:
                openCommentEditor();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View container = layoutInflater.inflate(R.layout.activity_comment_list, null);
        setNavigationMode(3);
        setNavigationTitle(R.string.str_all_reviews);
        addContentView(container);
        readIntent();
        setupMockPage();
        restartActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request before dropping the comment list.
        if (requestManager != null && request != null) {
            requestManager.cancelTask(request);
            request = null;
        }
        comments = null;
    }

    @Override
    public void onFailed(int code, int status) {
        // Loading stays enabled only if some comments are already shown; the footer then gets
        // state 1.
        if (comments != null && comments.size() > 0) {
            setLoadingEnabled(true);
        } else {
            setLoadingEnabled(false);
        }
        showEmptyState(1);
    }

    @Override
    public void onSuccess(int code) {
        // Appends the page in response order, updates commentNum and sets page info from the
        // request URL. Load state 0 is set even when the response had no comment list.
        if (null == request || null == request.getComments()) {
            setLoadingEnabled(false);
        } else {
            setLoadingEnabled(true);
            setPageInfo(new PageInfo().setTitle(request.getUrl()).setName("comments"));
            commentNum = request.getTotalCount();
            List<CommentInfoOv> comments = request.getComments();
            for (int i = 0, size = comments.size(); i < size; i++) {
                CommentInfoOv item = comments.get(i);
                this.comments.add(item);
            }
            adapter.notifyDataSetChanged();
        }
        showEmptyState(0);
    }

}
