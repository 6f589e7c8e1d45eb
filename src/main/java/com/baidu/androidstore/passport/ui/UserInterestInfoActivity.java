/*
 * Lets the user pick interests from a grid and saves the choice to their extended profile.
 * onCreate builds the views, registers userListener with UserManager, shows the empty view and
 * calls loadUserExtInfo. If no extended info is held yet, it asks UserManager to refresh it and
 * resumes when onUserTask gets a successful FETCH; otherwise it restores the stored interest ids
 * and runs UserInterestTask with id 1, whose cached or network result fills the grid through
 * refreshInterestData. Confirm builds a new UserExtInfo from the selected items and commits it,
 * and a successful COMMIT result closes the activity.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.loading.RetryListener;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.RequestType;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.user.model.UserExtInfo.InterestInfo;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.CustomFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class UserInterestInfoActivity extends PassportBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CacheTaskCallback, RetryListener {

    /**
     * Same value getLogTag returns: the class's simple name.
     */
    static final String TAG3 = UserInterestInfoActivity.class.getSimpleName();

    private GridView interestGrid;

    private Button confirmButton;

    private HttpTaskManager taskManager;

    /**
     * Most recent interest task; replaced on every unregisterUser call, and refreshInterestData
     * reads its list.
     */
    private UserInterestTask interestTask;

    /**
     * Bound to the looper of the thread that constructs the activity and handed to each interest
     * task.
     */
    private final Handler taskHandler = new Handler();

    private InterestListAdapter interestAdapter;

    /**
     * Synchronized list; onClickConfirm iterates it while holding the list's lock, which
     * synchronizedList requires for iteration.
     */
    private List<InterestItem> interestItems;

    /**
     * Ids of interests already stored in the profile; the same set object is given to each task
     * and is cleared and refilled by restoreSelectedInterest.
     */
    private final HashSet<String> selectedIds = new HashSet<String>();
    
    private UserExtInfo userExtInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = layoutInflater.inflate(R.layout.user_account_interest, null);

        setNavigationMode(3);

        addContentView(contentView);

        // Set Title
        setNavigationTitle(R.string.user_account_info_interest);

        initViews(contentView);

        // The empty view is up before any data request starts.
        showEmptyView();
        loadUserExtInfo();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInterestInfoActivity.class);
        IntentLauncher.startIntent(context, intent);
    }

    private void initViews(View contentView) {

        taskManager = HttpTaskManager.getInstance();

        // Construct Passport View Controller
        loadingDialog = new LoadingIndicator(handler);

        frameLayout = (CustomFrameLayout) contentView.findViewById(R.id.fl_account_loading);
        frameLayout.setOnInterceptTouchEventListener(touchInterceptListener);
        frameLayout.setOnTouchEventListener(touchEventListener);
        loadingDialog.bindViews(frameLayout);

        errorStub = (ViewStub) contentView.findViewById(R.id.user_error_info_tip);

        interestGrid = (GridView) contentView.findViewById(R.id.user_account_interest_gridview);
        interestGrid.setOnItemClickListener(this);
        interestAdapter = new InterestListAdapter(this, this);
        interestGrid.setAdapter(interestAdapter);

        confirmButton = (Button) contentView.findViewById(R.id.user_account_confirm_btn);
        confirmButton.setOnClickListener(this);

        interestItems = Collections.synchronizedList(new ArrayList<InterestItem>());
        // userListener is registered here with UserManager.
        UserManager.getInstance().addListener(userListener);
    }

    private void onGetDataFailed(int errorCode) {
        Logger.d(TAG3, "getUserInterestDataFailed errorCode = " + errorCode);
    }

    /**
     * Set when task 1 delivers from cache, so a later onSuccess for the same task does not refresh
     * the grid a second time; reset whenever a new task starts.
     */
    private boolean mDataFetched = false;

    /**
     * Builds and runs task id 1 with cache read and write enabled and a TTL of
     * DateUtils.DAY_IN_MILLIS, which is 86,400,000 ms (one day). The id must match the case 1
     * branches in onCacheSuccess, onSuccess and onFailed.
     */
    private void unregisterUser() {
        mDataFetched = false;
        interestTask = new UserInterestTask(this, selectedIds);
        interestTask.setTaskId(1);
        interestTask.setListener(this);
        interestTask.setHandler(taskHandler);
        interestTask.setReadCache(true);
        interestTask.setWriteCache(true);
        long cacheTtl = DateUtils.DAY_IN_MILLIS;
        interestTask.setCacheTtl(cacheTtl);
        taskManager.execute(interestTask);
    }

    private void loadUserExtInfo() {
        userExtInfo = UserManager.getInstance().getExtInfo();
        // With no extended info yet, only a refresh is requested; the interest task starts later
        // from onUserTask.
        if (userExtInfo == null) {
            UserManager.getInstance().refreshExtInfo();
        } else {
            restoreSelectedInterest();
            showLoading();
            unregisterUser();
        }
    }
    
    /**
     * Rebuilds selectedIds from the profile's interests. Null entries are skipped, and a null or
     * empty array leaves the set empty.
     */
    private void restoreSelectedInterest() {
        Logger.d(TAG3, "getUserSelectInterest");
        if (userExtInfo == null) {
            Logger.d(TAG3, "getUserSelectInterest error mUserExtInfo is null");
            return;
        }
        selectedIds.clear();
        InterestInfo[] infos = userExtInfo.getInterests();
        if (infos != null && infos.length > 0) {
            for (InterestInfo interestInfo : infos) {
                if (interestInfo != null) {
                    selectedIds.add(interestInfo.getId());
                }
            }
        }
    }
    
    private String getLogTag() {
        return UserInterestInfoActivity.class.getSimpleName();
    }

    /**
     * Makes two passes: the first counts selected items, the second fills an array of exactly that
     * size, and the index guard stops once it is full. For example, with five items of which the
     * second and fourth are selected, interestLength is 2, interest[0] is the second item and
     * interest[1] the fourth.
     */
    private void onClickConfirm() {
        Logger.d(TAG3, "UserInterestInfoActivity : onClickConfirm");
        int interestLength = 0;
        synchronized (interestItems) {
            for (InterestItem item : interestItems) {
                if (item.isSelected()) {
                    interestLength++;
                }
            }
        }
        if (interestLength != 0) {
            Logger.d(TAG3, "onClickConfirm Select Interest Select Size = " + interestLength);
            int index = 0;
            // The new info keeps only the current name and the chosen interests.
            UserExtInfo newExtInfo = new UserExtInfo(userExtInfo.getName());
            InterestInfo[] interest = new InterestInfo[interestLength];
            synchronized (interestItems) {
                for (InterestItem item : interestItems) {
                    if (index >= interestLength) {
                        break;
                    }
                    if (item.isSelected()) {
                        InterestInfo newItem = new InterestInfo();
                        newItem.setId(item.getItemId());
                        newItem.setName(item.getText());
                        interest[index] = newItem;
                        Logger.d(TAG3, "onClickConfirm:" + index + " interest id = " + newItem.getId()
                                + " interest name =:" + newItem.getName());
                        index++;
                    }
                }
            }
            newExtInfo.setInterests(interest);
            Logger.d(TAG3, "onClickConfirm Select Interest length = " + interest.length);

            if (loadingDialog != null) {
                String loadText = getResources().getString(
                        R.string.user_account_committing_text);
                if (TextUtils.isEmpty(loadText)) {
                    loadText = "committing...";
                }
                loadingDialog.setText(loadText);
                loadingDialog.startLoading();
            } else {
                Logger.d(TAG3, "onClickLoginBtn : loadingViewController is null");
            }
            // Records the chosen interest ids under a statistics key before the commit is sent.
            ActionDataManager.setString(getApplicationContext(), 
                    68131236, newExtInfo.getInterestIds());
            // The result comes back through onUserTask as a COMMIT request.
            UserManager.getInstance().commitExtInfo(newExtInfo);
        } else {
            // 未选中
            if (accountErrorListener != null) {
                // With nothing selected, an error message is shown and no commit is sent.
                accountErrorListener.showErrorResId(R.string.login_error_account_info_interest_empty);
            }
        }
    }

    /**
     * Synchronized on the activity. A missing task, or a null or empty list, leaves the current
     * items untouched; otherwise the contents are replaced and the list is handed to the adapter.
     */
    private synchronized void refreshInterestData() {
        Logger.d(TAG3, "refreshUserInterestData ");
        if (interestTask == null) {
            Logger.d(TAG3, "refreshUserInterestData error ");
            return;
        }
        List<InterestItem> userInterestInfoList = interestTask.getInterestList();
        
        if (userInterestInfoList == null || userInterestInfoList.isEmpty()) {
            Logger.d(TAG3, "refreshUserInterestData error userInterestInfoList is null");
            return;
        } else {
            interestItems.clear();
            interestItems.addAll(userInterestInfoList);
            if (interestAdapter != null) {
                interestAdapter.setInterestList(interestItems);
            }
        }
        
    }

    /**
     * A retry reruns the whole load, including the profile check.
     */
    @Override
    public void onRetry() {
        loadUserExtInfo();
    }

    @Override
    public void onUserTask(FetchResult fetchResult, String listenerStringID) {
        // Only results tagged with this class's simple name are handled; all others are logged and
        // ignored.
        if (! getLogTag().equals(listenerStringID)) {
            Logger.d(TAG3, "onUserManagerExtInfoSync listenerStringID = " + listenerStringID);
            return;
        }
        ResultCode resultCode = fetchResult.status;
        RequestType requestType = fetchResult.type;
        if (resultCode == ResultCode.SUCCESS) {
            // A successful FETCH re-reads the info, restores the selection and starts the interest
            // task.
            if (requestType == RequestType.FETCH) {
                userExtInfo = UserManager.getInstance().getExtInfo();
                restoreSelectedInterest();
                unregisterUser();
            } else if (requestType == RequestType.COMMIT) {
                finish();
            }
        } else {
            // A failed COMMIT shows an error; a failed FETCH is ignored.
            if (requestType == RequestType.COMMIT) {
                accountErrorListener
                        .showErrorResId(R.string.login_error_user_commit_address_info);
            } else if (requestType == RequestType.FETCH) {
            }
        }
    }

    @Override
    public void onCacheSuccess(int taskId) {
        // Cached data for task 1 marks the data as fetched and fills the grid straight away.
        switch (taskId) {
            // uesr interest data load
            case 1:
                mDataFetched = true;
                setLoadingEnabled(true);
                refreshInterestData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_account_confirm_btn) {
            onClickConfirm();
        }

    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        switch (taskId) {
            case 1:
                // A failure of task 1 disables loading and only logs the error code.
                setLoadingEnabled(false);
                onGetDataFailed(errorCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG3, "onItemClick position = " + position);
        if (interestAdapter == null) {
            Logger.d(TAG3, "onItemClick error gridListAdapter is null");
            return;
        } else {
            interestAdapter.toggleItem(position);
        }
    }

    @Override
    public void onSuccess(int taskId) {
        switch (taskId) {
            case 1:
                // Skipped when the cache has already filled the grid for this task.
                if (!mDataFetched) {
                    setLoadingEnabled(true);
                    refreshInterestData();
                }
                break;
            default:
                break;
        }
    }
}
