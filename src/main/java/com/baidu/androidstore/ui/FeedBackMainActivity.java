/*
 * Lists the user's feedback threads, hiding deleted ones unless they have a new reply, sorted by
 * comparator. Each onResume shows loading, clears feedbackList and asks FeedbackDataManager to
 * fill it. The manager then calls onDataLoaded, which runs refreshList on the UI thread to rebuild
 * visibleFeedbacks for the adapter. If nothing is visible, the activity opens AddFeedbackActivity
 * and finishes. A tap opens the thread's detail and a long press offers deletion, and
 * feedbackListener reloads on FeedbackManager changes between onCreate and onDestroy.
 */
package com.baidu.androidstore.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.androidstore.BaseActivity;
import com.baidu.androidstore.R;
import com.baidu.androidstore.data.feedback.FeedbackDataListener;
import com.baidu.androidstore.data.feedback.FeedbackDataManager;
import com.baidu.androidstore.feedback.FeedbackItem;
import com.baidu.androidstore.feedback.FeedbackListener;
import com.baidu.androidstore.feedback.FeedbackManager;
import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.FeedbackAdapter;
import com.baidu.androidstore.ui.adapter.FeedbackViewHolder;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedBackMainActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        FeedbackDataListener {
    private static final String TAG = FeedBackMainActivity.class
            .getSimpleName();

    /**
     * Holds the full set filled by FeedbackDataManager. initViews wraps it in
     * Collections.synchronizedList.
     */
    List<FeedbackItem> feedbackList;
    /**
     * Holds the filtered, sorted subset handed to the adapter. The delete dialog also removes
     * items from it directly.
     */
    List<FeedbackItem> visibleFeedbacks;

    FeedbackDataManager feedbackDataManager;
    FeedbackAdapter feedbackAdapter;

    /**
     * Sort order: nulls last, items with equal tid count as equal, items with new replies come
     * first, then non-local before local items, then newest time first. For example, with a.time
     * 100 and b.time 200 the result is positive, so b sorts ahead of a.
     */
    private final Comparator<FeedbackItem> comparator = new Comparator<FeedbackItem>() {
        public int compareItems(FeedbackItem a, FeedbackItem b) {
            int result;
            if (a == null && b == null) {
                result = 0;
            } else if (a == null) {
                result = 1;
            } else if (b == null) {
                result = -1;
            } else if (a.tid.equals(b.tid)) {
                result = 0;
            } else if (a.hasNewReply == b.hasNewReply) {
                if (a.local == b.local) {
                    result = b.time > a.time ? 1 : (b.time < a.time ? -1 : 0);
                } else {
                    result = a.local ? 1 : -1;
                }
            } else {
                result = (a.hasNewReply ? -1 : 1);
            }
            return result;
        }

        @Override
        public int compare(FeedbackItem a, FeedbackItem b) {
            return compareItems(a, b);
        }
    };

    /**
     * Feedback change listener. When the feedback changed, reload the data.
     */
    private FeedbackListener feedbackListener = new FeedbackListener() {

        @Override
        public void onFeedbackChanged() {
            // Reloads only after initViews and initService have created the list and the data
            // manager.
            if (feedbackList != null && feedbackDataManager != null) {
                loadData();
            }
        }

        @Override
        public void onFeedbackError() {

        }
    };

    /**
     * Statistics for different jump types.
     */
    private void handleJumpType(Intent intent) {
        if (null != intent) {
            int jumpType = intent.getIntExtra("extra_jump_type", 0);

            switch (jumpType) {
                case 1:
                    // 统计信息通知栏进入
                    ActionDataManager.putInt(this, 82331268);
                    break;
                case 2:
                    // 统计信息闹钟进入
                    ActionDataManager.putInt(this, 82331270);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Confirming deletion marks the item deleted and clears hasNewReply. A local item is removed
     * from the store, while any other item is kept and updated with the deleted flag. refreshList
     * hides it from then on unless hasNewReply becomes true again.
     */
    private void showDeleteDialog(final FeedbackItem feedbackItem) {
        StoreDialogBuilder builder = new StoreDialogBuilder(this);
        builder.setTitle(R.string.feedback_del_dialog_title)
                .setMessage(R.string.feedback_del_dialog_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 统计信息删除按钮
                        ActionDataManager.putInt(FeedBackMainActivity.this, 82331265);

                        feedbackItem.deleted = true;
                        feedbackItem.hasNewReply = false;
                        if (feedbackItem.local) {
                            feedbackDataManager
                                    .removeFeedback(feedbackItem);
                        } else {
                            feedbackDataManager
                                    .updateFeedback(feedbackItem);
                        }
                        // update ui to remove feedbackItem
                        runOnUiThread(new Runnable() {
                            public void run() {
                                visibleFeedbacks.remove(feedbackItem);
                                feedbackAdapter.notifyDataSetChanged();
                            }
                        });
                        dialog.dismiss();
                    }
                }).setCancelable(true);
        builder.create().show();
    }

    /**
     * Must run before initService and loadData, because it creates both lists and the adapter.
     * setContentLayout comes before the findViewById calls that depend on it.
     */
    private void initViews() {
        View contentView = inflater.inflate(R.layout.activity_feedback_main,
                null);

        setNavigationMode(3);
        setTitleRes(Integer.valueOf(R.string.str_feedback_manager));
        setContentLayout(contentView);

        // Loading view.
        View loadingView = findViewById(R.id.ll_empty);
        initLoading(loadingView);

        View addFeedbackBtn = findViewById(R.id.btn_add_feedback);
        ListView feedbackListView = (ListView) findViewById(R.id.feedback_list);
        feedbackAdapter = new FeedbackAdapter(this);
        feedbackList = Collections
                .synchronizedList(new ArrayList<FeedbackItem>());
        visibleFeedbacks = Collections
                .synchronizedList(new ArrayList<FeedbackItem>());
        feedbackListView.setAdapter(feedbackAdapter);
        addFeedbackBtn.setOnClickListener(this);
        feedbackListView.setOnItemClickListener(this);
        feedbackListView.setOnItemLongClickListener(this);

    }

    private void initService() {
        feedbackDataManager = new FeedbackDataManager(this);
        feedbackDataManager.setListener(this);
    }

    /**
     * Rebuilds visibleFeedbacks from feedbackList, keeping items that are not deleted or that have
     * a new reply, then sorts them. For example, one active item and one deleted item without a
     * reply leave one visible. If nothing is visible, even when feedbackList is empty and the
     * adapter is not touched, the user is sent to AddFeedbackActivity and this screen finishes.
     */
    final void refreshList() {
        visibleFeedbacks.clear();
        if (!isFeedbackEmpty()) {
            for (int i = 0; i < feedbackList.size(); i++) {
                FeedbackItem feed = feedbackList.get(i);
                if (!feed.deleted || feed.hasNewReply) { // feedback is not
                                                         // deleted or deleted
                                                         // but has a new reply
                    visibleFeedbacks.add(feed);
                }
            }
            Collections.sort(visibleFeedbacks, comparator);
            feedbackAdapter.setData(visibleFeedbacks);
            feedbackAdapter.notifyDataSetChanged();
        }

        if (visibleFeedbacks.size() == 0) {
            ActivityLauncher.launch(this, AddFeedbackActivity.class);
            finish();
        } else {
            finishLoading(true);
        }
    }

    private boolean isFeedbackEmpty() {
        if (feedbackList == null || feedbackList.size() == 0) {
            return true;
        }
        return false;
    }

    private void openAddFeedback() {
        ActivityLauncher.launch(this, AddFeedbackActivity.class);
    }

    @Override
    protected void loadData() {
        // The list is cleared here and then filled by the manager. Results come back through
        // onDataLoaded.
        if (feedbackList.size() > 0) {
            feedbackList.clear();
        }
        feedbackDataManager.loadFeedbacks(
                null, feedbackList);
    }

    @Override
    public void onDataLoaded() {
        // refreshList touches the adapter and may finish the activity, so it is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // refresh listview
                refreshList();
            }
        });
    }

    @Override
    public void onLoadComplete() {
        finishLoading(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_feedback:
                openAddFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        initViews();
        initService();
        // get jump type for statistics.
        handleJumpType(getIntent());

        FeedbackManager.getInstance().addListener(feedbackListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishLoading(true);
        FeedbackManager.getInstance().removeListener(feedbackListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the row's view-holder tag. Its new-reply flag is cleared and saved
        // before the detail screen opens.
        FeedbackViewHolder feedbackHolder = (FeedbackViewHolder) view.getTag();
        if (feedbackHolder != null && feedbackHolder.item != null) {
            feedbackHolder.item.hasNewReply = false;
            feedbackDataManager
                    .updateFeedback(feedbackHolder.item);
            // 统计信息进入详情
            ActionDataManager.putInt(this, 82331266);

            Intent i = new Intent(this, FeedbackHistoryDetailActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing detail activity instead of stacking
            // another one. The thread's tid and content go as extras.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtra("tid", feedbackHolder.item.tid);
            i.putExtra("content", feedbackHolder.item.content);
            startActivity(i);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view,
            int position, long id) {
        boolean result = false;
        FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder) view
                .getTag();
        if (feedbackViewHolder != null && feedbackViewHolder.item != null) {
            // Returns true only when a deletion dialog is shown, consuming the long press; rows
            // without an item return false.
            result = true;
            showDeleteDialog(feedbackViewHolder.item);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // get jump type for statistics.
        handleJumpType(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so changes made in the detail or add screens appear when the
        // user returns.
        startLoading();
        loadData();

        NotificationManager notManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notManager.cancel(6601);

        // Send dismiss broadcast.
        Intent i = new Intent(
                "com.baidu.androidstore.feedback.dismiss_new");
        // Cancels the notification with id 6601 and broadcasts the dismiss action on every resume.
        sendBroadcast(i);
    }
}
