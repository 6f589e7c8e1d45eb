/*
 * Hosts the feedback page in one of two modes chosen from the intent's task type: types 3 to 6
 * build an app-report panel with a tappable FAQ list, and any other type builds a tools panel that
 * shows one FAQ entry. onCreate reads the intent, builds the views, starts a cached FAQ request
 * whose onSuccess fills whichever panel exists, and creates the history DAO. Every onResume and
 * every new-feedback show event clears feedbackItems and asks the DAO to reload it, and onLoaded
 * then rebuilds the filtered, sorted visibleItems list that HistoryAdapter shows. The history
 * button slides that list in over the panel, back slides it out, and a long press confirms and
 * hides a record.
 */
package com.baidu.androidstore.feedback.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cache.userinfo.DaoListener;
import com.baidu.androidstore.cache.userinfo.FeedbackHistoryDao;
import com.baidu.androidstore.feedback.NewFeedbackListener;
import com.baidu.androidstore.feedback.NewFeedbackManager;
import com.baidu.androidstore.feedback.model.FeedbackDetail;
import com.baidu.androidstore.feedback.model.FeedbackInfo;
import com.baidu.androidstore.feedback.task.FaqListTask;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.ShowAllListView;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedbackMainActivity extends BaseNavigationActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DaoListener, TaskCallback {

    /**
     * Parses typeName as the task type and falls back to 2 when it is null or not a number, so "4"
     * gives 4 and "abc" gives 2. Only the type goes into the bundle, so this path passes no report
     * app info.
     */
    public static void start(Context context, String typeName) {
        Bundle bundle = new Bundle();
        int type = 2;
        try {
            type = Integer.valueOf(typeName);
        } catch (Exception e) {
            // Do nothing.
        }
        bundle.putInt("extra_feedback_task_type", type);
        IntentLauncher.startActivityWithBundle(context, FeedbackMainActivity.class, bundle);
    }

    /**
     * Reads the report info and the task type, which defaults to 2 when absent. Types 3 to 6
     * select the app-report panel and 2 the tools panel; any other type leaves isAppReport
     * unchanged, so on first launch it stays false.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        reportAppInfo = intent.getStringExtra("extra_feedback_report_app_info");
        taskType = intent.getIntExtra("extra_feedback_task_type", 2);

        switch (taskType) {
            case 2:
                isAppReport = false;
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                isAppReport = true;
                break;
        }

        // Jump types 1 and 2 each log their own action counter; 0, an absent extra or any other
        // value logs nothing.
        int jumpType = intent.getIntExtra("extra_jump_type", 0);
        switch (jumpType) {
            case 1:
                ActionDataManager.putInt(this, 82331268);
                break;

            case 2:
                ActionDataManager.putInt(this, 82331270);
                break;

            default:
                break;
        }
    }


    /**
     * On confirm, the record gets hasAttachment true and isRead false, which fails refreshList's
     * visibility test, so it stays hidden after later reloads. Records with hasImage are deleted
     * through the DAO; all others are only updated.
     */
    private void confirmDelete(final FeedbackInfo feedbackInfo) {
        StoreDialogBuilder builder = new StoreDialogBuilder(this);
        builder.setTitle(R.string.feedback_del_dialog_title)
                .setMessage(R.string.feedback_del_dialog_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionDataManager.putInt(FeedbackMainActivity.this, 82331265);

                        feedbackInfo.hasAttachment = true;
                        feedbackInfo.isRead = false;

                        if (feedbackInfo.hasImage) {
                            feedbackLoader.deleteFeedback(feedbackInfo);
                        } else {
                            feedbackLoader.updateAsync(feedbackInfo);
                        }

                        // The removed record leaves the list object that the adapter itself holds,
                        // so a redraw is enough and no setItems call is needed.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                visibleItems.remove(feedbackInfo);
                                historyAdapter.notifyDataSetChanged();
                            }
                        });

                        dialog.dismiss();
                    }
                }).setCancelable(true);
        builder.create().show();
    }

    /**
     * Builds the tools panel and wires its send and history buttons to onClick. faqTitleView and
     * faqContentView are assigned only here, and onSuccess fills them for request id 2.
     */
    private void initToolsView(View view) {
        toolsViewStub = (ViewStub) view
                .findViewById(R.id.vs_tools_view);
        toolsView = (ScrollView) toolsViewStub.inflate();

        faqTitleView = (TextView) toolsView
                .findViewById(R.id.tv_faq_title);
        faqContentView = (TextView) toolsView
                .findViewById(R.id.tv_faq_content);
        sendButton = (Button) toolsView
                .findViewById(R.id.btn_send_feedback);
        historyButton = (TextView) toolsView
                .findViewById(R.id.btn_history_feedback);
        closedCountView = (TextView) toolsView
                .findViewById(R.id.tv_feedback_closed_count);

        sendButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }


    /**
     * Builds the app-report panel. It assigns the same sendButton, historyButton and
     * closedCountView fields as the tools panel, so those fields belong to whichever panel
     * initViews chose.
     */
    private void initAppReportView(View view) {
        appReportViewStub = (ViewStub) view.findViewById(R.id.vs_app_report_view);
        appReportView = (ScrollView) appReportViewStub.inflate();

        sendButton = (Button) appReportView.findViewById(R.id.btn_send_feedback);
        historyButton = (TextView) appReportView.findViewById(R.id.btn_history_feedback);
        closedCountView = (TextView) appReportView.findViewById(R.id.tv_feedback_closed_count);

        sendButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        faqListView = (ShowAllListView) appReportView.findViewById(R.id.listview_feedback_faq);
        faqAdapter = new FaqAdapter(this);
        faqListView.setAdapter(faqAdapter);
        // Tapping an FAQ opens its detail page, passing the FeedbackDetail as a serializable
        // extra, and adds that entry's level to an action counter.
        faqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (faqAdapter != null) {
                    final FeedbackDetail feedbackDetail = (FeedbackDetail) faqAdapter
                            .getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_feedback_faq", feedbackDetail);
                    IntentLauncher.startActivityWithBundle(FeedbackMainActivity.this, FeedbackFaqDetailActivity.class, bundle);

                    ActionDataManager.addInt(FeedbackMainActivity.this, 68131387, feedbackDetail.getLevel());
                }
            }
        });
    }

    /**
     * Creates the DAO that loads history records and registers this activity for its callbacks. It
     * must run before onResume, whose restartActivity queries through it.
     */
    private void setupMockPage() {
        feedbackLoader = new FeedbackHistoryDao(this);
        feedbackLoader.setListener(this);
    }

    /**
     * Counts every record with hasImage into unreadCount, hidden ones included, and shows a record
     * when hasAttachment is false or isRead is true. Example: record A has hasImage, B has
     * hasAttachment true and isRead false, and C has neither. The result is unreadCount 1, with A
     * and C shown.
     */
    final void refreshList() {
        visibleItems.clear();
        unreadCount = 0;
        if (!isListEmpty()) {
            final int size = feedbackItems.size();
            for (int i = 0; i < size; i++) {
                FeedbackInfo feed = feedbackItems.get(i);
                if (feed.hasImage) {
                    unreadCount++;
                }
                if (!feed.hasAttachment || feed.isRead) {
                    visibleItems.add(feed);
                }
            }

            // Holding the synchronized list's lock across the sort keeps its other synchronized
            // calls from interleaving with the reordering.
            synchronized (visibleItems) {
                Collections.sort(visibleItems, itemComparator);
            }

            historyAdapter.setItems(visibleItems);
            historyAdapter.notifyDataSetChanged();
        }
        // Runs even when nothing loaded, so visibleCount 0 hides the history button.
        visibleCount = visibleItems.size();
        updateHistoryButton();
    }

    private boolean isListEmpty() {
        return (feedbackItems == null || feedbackItems.size() == 0);
    }

    /**
     * handleIntent must already have run, because isAppReport and taskType pick the panel and
     * title. For types 4 and 3, the generic title set first is then overridden. The FAQ request
     * starts last, after both panels' views exist.
     */
    private void initViews() {
        View contentView = layoutInflater.inflate(R.layout.activity_feedback_main,
                null);

        setNavigationMode(3);
        setNavigationTitle(R.string.str_feedback);
        addContentView(contentView);
        initLoading(findViewById(R.id.ll_empty));

        feedbackListView = (ListView) findViewById(R.id.feedback_list);
        historyAdapter = new HistoryAdapter(this);
        // Both lists are synchronized wrappers; feedbackItems is the list handed to the DAO's
        // asynchronous query in restartActivity.
        feedbackItems = Collections
                .synchronizedList(new ArrayList<FeedbackInfo>());
        visibleItems = Collections
                .synchronizedList(new ArrayList<FeedbackInfo>());
        feedbackListView.setAdapter(historyAdapter);
        feedbackListView.setOnItemClickListener(this);
        feedbackListView.setOnItemLongClickListener(this);

        slideRightIn = AnimationUtils.loadAnimation(this,
                R.anim.anim_slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this,
                R.anim.anim_slide_right_out);
        slideLeftOut = AnimationUtils.loadAnimation(this,
                R.anim.anim_slide_left_out);
        slideLeftIn = AnimationUtils.loadAnimation(this,
                R.anim.anim_slide_left_in);

        if (isAppReport) {
            if (taskType == 4) {
                setNavigationTitle(R.string.feedback_calls_reward_faq_title);
            }

            if (taskType == 3) {
                setNavigationTitle(R.string.str_app_report_btn_text);
            }

            initAppReportView(contentView);
        } else {
            initToolsView(contentView);
        }

        loadData();
    }

    /**
     * Slides the active panel out to the left and the history list in from the right. inHistory
     * makes the next back press return to the panel instead of leaving.
     */
    private void showHistory() {
        if (isAppReport) {
            appReportView.startAnimation(slideLeftOut);
            appReportView.setVisibility(View.GONE);
        } else {
            toolsView.startAnimation(slideLeftOut);
            toolsView.setVisibility(View.GONE);
        }
        feedbackListView.setVisibility(View.VISIBLE);
        feedbackListView.startAnimation(slideRightIn);
        inHistory = true;
    }

    private void hideHistory() {
        if (isAppReport) {
            appReportView.startAnimation(slideLeftIn);
            appReportView.setVisibility(View.VISIBLE);
        } else {
            toolsView.startAnimation(slideLeftIn);
            toolsView.setVisibility(View.VISIBLE);
        }

        feedbackListView.startAnimation(slideRightOut);
        feedbackListView.setVisibility(View.GONE);
        inHistory = false;
    }

    /**
     * The history button shows only when at least one record is visible. The badge shows
     * unreadCount only when it is above zero, so two records with hasImage show "2".
     */
    private void updateHistoryButton() {
        if (historyButton != null && visibleCount > 0) {
            historyButton.setVisibility(View.VISIBLE);
            if (closedCountView != null && unreadCount > 0) {
                closedCountView.setText("" + unreadCount);
                closedCountView.setVisibility(View.VISIBLE);
            } else {
                closedCountView.setVisibility(View.GONE);
            }
        } else {
            historyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading state, then runs the FAQ request for this task type through the shared
     * HttpTaskManager with mainHandler as its handler; the result arrives in onSuccess or
     * onFailed.
     */
    private void loadData() {
        showLoading();

        taskManager = HttpTaskManager.getInstance();
        feedbackTask = new FaqListTask(this);
        feedbackTask.setHandler(mainHandler);
        feedbackTask.setListener(this);
        feedbackTask.setTaskId(taskType);
        // 12 hours
        feedbackTask.setCacheTtl(43200000L);
        ObtainDataUtils.addPrevPageReferer(this, feedbackTask);
        taskManager.execute(feedbackTask);
    }

    private boolean inHistory = false;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private ViewStub toolsViewStub;
    private ScrollView toolsView;
    private TextView faqTitleView;
    private TextView faqContentView;
    private ViewStub appReportViewStub;
    private ScrollView appReportView;
    private Button sendButton;
    private TextView historyButton;
    private TextView closedCountView;
    private ShowAllListView faqListView;

    FeedbackHistoryDao feedbackLoader;
    private HttpTaskManager taskManager;
    List<FeedbackInfo> feedbackItems;
    private int unreadCount = 0;
    private int visibleCount = 0;
    HistoryAdapter historyAdapter;
    private ListView feedbackListView;
    List<FeedbackInfo> visibleItems;
    private boolean isAppReport = false;

    private FaqListTask feedbackTask;
    private List<FeedbackDetail> faqItems;
    FaqAdapter faqAdapter;
    private String reportAppInfo;
    private int taskType;

    /**
     * Orders history rows with isRead records first, then records without hasImage before those
     * with it, then the newer sendTime first. Nulls sort last, and records with the same userId
     * compare equal. Example: two unread records without images sent at 100 and 200 give
     * compare(100, 200) = 1, so the one sent at 200 is listed first.
     */
    private final Comparator<FeedbackInfo> itemComparator = new Comparator<FeedbackInfo>() {

        public int compare(FeedbackInfo object1, FeedbackInfo object2) {
            int result = 1;
            if (object1 == null && object2 == null) {
                result = 0;
            } else if (object1 == null) {
                result = 1;
            } else if (object2 == null) {
                result = -1;
            } else if (object1.userId.equals(object2.userId)) {
                result = 0;
            } else if (object1.isRead != object2.isRead) {
                result = object1.isRead ? -1 : 1;
            } else if (object1.hasImage != object2.hasImage) {
                result = object1.hasImage ? 1 : -1;
            } else {
                result = object2.sendTime > object1.sendTime ? 1 : (object2.sendTime < object1.sendTime ? -1 : 0);
            }
            return result;
        }
    };

    /**
     * The order matters: the intent sets the mode before any views are built, and the DAO exists
     * before onResume queries it. The listener added here is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

        initViews();
        setupMockPage();
        NewFeedbackManager.getInstance().addListener(feedbackListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setLoadingEnabled(true);

        // Unregisters the listener that onCreate added, and cancels any pending FAQ request before
        // dropping the loaded FAQ list.
        NewFeedbackManager.getInstance().removeListener(feedbackListener);
        if (feedbackTask != null) {
            feedbackTask.cancel();
            feedbackTask = null;
        }
        faqItems = null;
    }

    /**
     * An empty or missing FAQ result calls setLoadingEnabled(false) and fills nothing. For request
     * id 2, the first entry's body becomes the tools panel title and its HTML source the content.
     * For 3 to 6, the whole list goes to faqAdapter, which exists only in app-report mode.
     */
    @Override
    public void onSuccess(int requestId) {
        faqItems = feedbackTask.getFaqs();
        if (faqItems == null || faqItems.size()
                <= 0) {
            setLoadingEnabled(false);
            return;
        }

        setLoadingEnabled(true);

        switch (requestId) {
            case 2:
                FeedbackDetail feedbackDetail = faqItems.get(0);
                faqTitleView.setText(feedbackDetail.getBody());
                faqContentView.setText(Html.fromHtml(feedbackDetail.getSource()));
                break;

            case 3:
            case 4:
            case 5:
            case 6:
                if (faqAdapter != null) {
                    faqAdapter.setItems(faqItems);
                }
                break;

            default:
                break;
        }

    }

    /**
     * A failed request is treated like an empty FAQ result.
     */
    @Override
    public void onFailed(int responseCode, int requestId) {
        setLoadingEnabled(false);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The old mode is saved before handleIntent overwrites isAppReport, so a switch between
        // panels can be detected.
        boolean wasAppReport = isAppReport;
        handleIntent(newIntent);
        // The page was built for the other task type: onCreate builds the one this intent asks
        // for. Its jump was counted just now, so it is not counted again there.
        if (isAppReport != wasAppReport) {
            newIntent.removeExtra("extra_jump_type");
            setIntent(newIntent);
            recreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads history from the DAO, then cancels the notification with id 6601
        // and broadcasts the dismiss action.
        restartActivity();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(6601);
        sendBroadcast(new Intent("com.baidu.androidstore.feedback.dismiss_new"));
    }

    /**
     * Empties feedbackItems and asks the DAO to refill it. Completion arrives in onLoaded, which
     * rebuilds the visible list.
     */
    @Override
    protected void restartActivity() {
        if (feedbackItems.size() > 0) {
            feedbackItems.clear();
        }
        feedbackLoader.queryAsync(null, feedbackItems);
    }

    @Override
    public void onLoaded() {
        // refreshList updates adapters and views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                refreshList();
            }
        });
    }

    @Override
    public void onChanged() {
        setLoadingEnabled(true);
    }

    /**
     * Send opens the compose page with the same task type and report app info this page received;
     * the history button slides the history list in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_feedback:
                Bundle bundle = new Bundle();
                bundle.putInt("extra_feedback_task_type", taskType);
                bundle.putString("extra_feedback_report_app_info", reportAppInfo);
                IntentLauncher.startActivityWithBundle(this, FeedbackAddActivity.class, bundle);
                break;

            case R.id.btn_history_feedback:
                showHistory();
                break;

            default:
                break;
        }
    }

    /**
     * Sets the tapped record's isRead to false and saves it, then opens its detail page with
     * userId as "tid" and title as "content". CLEAR_TOP with SINGLE_TOP brings back an existing
     * detail page in this task rather than stacking another.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View item, int position,
                            long id) {
        HistoryViewHolder holder = (HistoryViewHolder) item.getTag();
        if (holder == null || holder.item == null) {
            return;
        }
        holder.item.isRead = false;
        feedbackLoader.updateAsync(holder.item);

        ActionDataManager.putInt(this, 82331266);

        final Intent intent = new Intent(this, FeedbackHistoryDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tid", holder.item.userId);
        intent.putExtra("content", holder.item.title);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> list, View item,
                                   int position, long id) {
        // Only rows bound to a record consume the long press and open the delete dialog; otherwise
        // false lets the list handle it.
        boolean handled = false;
        HistoryViewHolder holder = (HistoryViewHolder) item.getTag();
        if (holder != null && holder.item != null) {
            confirmDelete(holder.item);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // While the history list is shown, back slides it out instead of finishing the activity.
        if (inHistory) {
            hideHistory();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onItemAction(int requestType, Object data) {
        // Request type 1 goes through the same back handling; every request type reports handled.
        switch (requestType) {
            case 1:
                onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Reloads history when new feedback is shown, but only once both the record list and the DAO
     * exist; dismiss events are ignored.
     */
    private final NewFeedbackListener feedbackListener = new NewFeedbackListener() {

        @Override
        public void onShow() {
            if (feedbackItems != null && feedbackLoader != null) {
                restartActivity();
            }
        }

        @Override
        public void onDismiss() {

        }

    };

}
