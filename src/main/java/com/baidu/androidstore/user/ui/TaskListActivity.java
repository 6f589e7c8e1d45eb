/*
 * Shows the signed-in user's task list together with the points to earn, a rules link and a footer
 * button leading to the points exchange. It registers with UserManager and asks for a task
 * refresh. The list is rebuilt from UserManager's task summary on every resume and whenever a
 * remove or canShow result succeeds. Point-info results update only the points text. A logged-out
 * user is sent to login and the activity is finished from onCreate.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.TaskListPage;
import com.baidu.androidstore.user.UserTaskListener;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.RuleUrls;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.baidu.androidstore.webview.WebViewActivity;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.Collections;
import java.util.List;

public class TaskListActivity extends BaseNavigationActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, UserTaskListener {

    private final boolean enabled = false;
    private final String simpleName = "TaskListActivity";
    /**
     * The same list object as the latest summary's tasks, sorted in place by restartActivity.
     */
    private List<UserTaskInfo> tasks;
    private UserManager userManager;
    /**
     * Created on the first tap on a type 3 task and reused after that.
     */
    private SignInDialog rewardDialog;

    private TextView pointsText;
    private TextView rulesText;
    private ScrollLoadMoreListView listView;
    private TaskListAdapter adapter;
    private Button giftButton;

    public static void start(Context context) {
        IntentLauncher.startIntent(context, new Intent(context, TaskListActivity.class));
    }

    private void initViews() {
        listView = (ScrollLoadMoreListView) findViewById(R.id.lv_task_list);
        listView.setEmptyView(findViewById(R.id.tv_no_task));

        adapter = new TaskListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        pointsText = (TextView) findViewById(R.id.tv_task_points);
        rulesText = (TextView) findViewById(R.id.tv_task_rules);
        rulesText.setOnClickListener(this);
        rulesText.setVisibility(View.GONE);

        // The list's own footer is swapped for the task footer. Passing false keeps the footer
        // from being selectable, and the gift button inside it gets the click handler.
        listView.removeFooterView(listView.getFooterView());
        View footer = getLayoutInflater().inflate(R.layout.listview_task_footer_view, null);
        listView.addFooterView(footer, null, false);

        giftButton = (Button) footer.findViewById(R.id.btn_into_gift_list);
        giftButton.setOnClickListener(this);

        // The listener is registered before the refresh, so the refresh result reaches this
        // activity's callbacks.
        userManager = UserManager.getInstance();
        userManager.addListener(this);
        userManager.refreshTaskList();
    }

    /**
     * Called from add
     */
    private void refreshPoints() {
        // Skipped until initViews has set both fields.
        if (userManager != null && pointsText != null) {
            TaskListPage taskPage = userManager.getTaskSummary();
            // The summary's pageSize value is formatted into the points_to_earn string.
            pointsText.setText(StringFormatter.format(getResources().getString(
                    R.string.points_to_earn), taskPage.pageSize));
        }
    }

    @Override
    public void onPointInfoFetched(FetchResult result) {
        if (result != null && result.status == ResultCode.SUCCESS) {
            refreshPoints();
        }
    }

    @Override
    public void onInfoChanged(UserLoginStatus info) {
        // 改变状态的时候
    }

    /**
     * 更新任务列表
     */
    @Override
    public void remove(FetchResult result) {
        // Both remove and canShow rebuild the list only on success; null or failed results are
        // ignored.
        if (result != null && result.status == ResultCode.SUCCESS) {
            restartActivity();
        }
    }

    @Override
    public void canShow(FetchResult result) {
        if (result != null && result.status == ResultCode.SUCCESS) {
            restartActivity();
        }
    }

    @Override
    public void onTaskRewarded(FetchResult result) {
        // 获取奖励
    }

    @Override
    public void onTaskSkipped(FetchResult result) {
        // 跳过任务
    }

    @Override
    public void onTaskCompleted(FetchResult result) {
        // 完成任务
    }

    public void startLogin() {
        UserManager.login(this, StartPage.START_LOGIN_PAGE, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_task_rules:
                // 跳转到规则页面
                ActionDataManager.putInt(this, 82331342);
                // Country "id" selects id.html; any other country code, or none at all, selects
                // en.html, which is appended to the rules base URL.
                String urlTemplate = RuleUrls.rulesUrl;
                String country = LocaleManager.getCountryCode(TaskListActivity.this);
                if (!TextUtils.isEmpty(country)) {
                    if ("id".equals(country)) {
                        urlTemplate += "id.html";
                    } else {
                        urlTemplate += "en.html";
                    }
                } else {
                    urlTemplate += "en.html";
                }

                WebViewActivity.startWithCacheMode(TaskListActivity.this, urlTemplate,
                        getResources().getString(R.string.integral_rules_txt),
                        2, -1);
                break;
            case R.id.btn_into_gift_list:
                // 跳转到兑换赠品的列表
                ActionDataManager.putInt(this, 82331343);
                ScoreWebViewActivity.openExchange(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so the rest of onCreate still runs after login opens.
        if (!UserManager.getInstance().isLoggedIn()) {
            // With start source 1002 and no running main screen, the main screen opens at tab 0
            // before login.
            if (startSource == 1002 && !MainActivity.isRunning()) {
                MainActivity.startAtTab(this, 0);
            }
            startLogin();
            finish();
        }

        View contentView = layoutInflater.inflate(R.layout.activity_task_list, null);
        setNavigationMode(3);
        addContentView(contentView);
        setNavigationTitle(R.string.my_task_list_txt);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list cleared here is the summary's own list object. Dialogs are then dismissed and
        // the listener is removed, so UserManager callbacks stop reaching this activity.
        if (tasks != null) {
            tasks.clear();
        }

        tasks = null;

        if (adapter != null) {
            adapter.dismissDialogs();
        }

        if (rewardDialog != null) {
            rewardDialog.dismiss();
        }

        adapter = null;
        listView = null;

        userManager.removeListener(this);
    }

    @Override
    protected void restartActivity() {
        if (userManager != null) {
            TaskListPage taskPage = userManager.getTaskSummary();
            // TaskComparator sorts the summary's list itself, and the adapter then receives that
            // same list and redraws.
            tasks = taskPage.tasks;
            pointsText.setText(StringFormatter.format(getResources().getString(
                    R.string.points_to_earn), taskPage.pageSize));
            Collections.sort(tasks, new TaskComparator(this));
            adapter.setTasks(tasks);
            adapter.notifyDataSetChanged();

            // 设置日志
            setPageInfo(new PageInfo("userTaskList", "local://userTaskList", ""));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserTaskInfo task = (UserTaskInfo) parent.getAdapter().getItem(position);
        // Only type 3 tasks react to a tap, opening the sign-in dialog; other items and null do
        // nothing.
        if (task != null && task.getType() == 3) {
            ActionDataManager.putInt(this, 82331344);
            if (rewardDialog == null) {
                rewardDialog = new SignInDialog(this);
            }
            rewardDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume shows any change made while another screen was in front.
        restartActivity();
    }


}
