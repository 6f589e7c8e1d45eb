/*
 * Runs the entry screen of the calls reward event. onCreate inflates the layout, sets up loading
 * and error views and calls loadContent, which queues a request to /Calls/GetRewardList whose
 * parsed CallsRewardInfo comes back to responseListener. On success, showRewardFragment picks a
 * fragment from the reward status and swaps it into fragment_container, passing it the reward info
 * and the shared ContentPager. A missing result or an unknown status shows the failure state.
 */
package com.baidu.androidstore.ui.operating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.BaseActivity;
import com.baidu.androidstore.R;
import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.task.http.DataRequest;
import com.baidu.androidstore.task.http.DefaultRequest;
import com.baidu.androidstore.task.http.RequestListener;
import com.baidu.androidstore.task.http.RequestResult;
import com.baidu.androidstore.task.http.UrlBuilder;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.ContentPager;
import com.baidu.androidstore.widget.EmptyViewManager;

/**
 * 运营专题活动：流量话费有奖赛，初始界面
 */
public class CallsRewardActivity extends BaseActivity {

    /**
     * 显示提示信息的页面管理器
     */
    private ContentPager contentPager;

    /**
     * 领奖信息
     */
    CallsRewardInfo rewardInfo;

    /**
     * 数据请求
     */
    DataRequest request;

    /**
     * 回调
     */
    private RequestListener responseListener = new RequestListener() {

        @Override
        public void onResult(RequestResult response) {
            // Any successful response ends the loading state. Its data is used only when it
            // belongs to the latest request, so a reply to a superseded request changes nothing.
            if (response.success) {
                showLoadResult(true);
                if (response.request == request) {
                    rewardInfo = (CallsRewardInfo) response.data;
                    showRewardFragment();
                }
            } else {
                showLoadResult(false);
            }
        }

    };

    /**
     * 启动活动入口方法
     * 
     * @param context 启动需要的上下文
     */
    public static void start(Context context) {
        ActivityLauncher.start(context, CallsRewardActivity.class);
    }

    private void handleIntent(Intent intent) {

    }

    private void initViews(View root) {
        setTitleBarText(Integer.valueOf(R.string.calls_reward_dialog_button));

        // 加载过程的提示框显示
        initLoading(root.findViewById(R.id.ll_empty));

        // 错误提示框显示
        EmptyViewManager emptyView = new EmptyViewManager(this);
        emptyView.attach((ViewGroup) root);

        // 内容管理器
        contentPager = new ContentPager(com.baidu.androidstore.StoreApplication.getAppContext());
        contentPager.setEmptyView(emptyView);
    }

    /**
     * 根据领奖信息显示对应的fragment
     */
    final void showRewardFragment() {
        if (rewardInfo == null) {
            showLoadResult(false);
            return;
        }

        BaseFragment newFragment = null;
        // Only 0 and 1 pick a fragment; any other status leaves newFragment null and ends in the
        // failure state.
        switch (rewardInfo.status) {
            case 0: // 未认证
                setTitleBarText(Integer.valueOf(R.string.calls_reward_bind_title));
                // 绑定手机号码Fragment
                BindRewardFragment fragment = new BindRewardFragment();
                newFragment = fragment;
                fragment.setRewardInfo(rewardInfo);
                fragment.setContentPager(contentPager);
                break;
            
            case 1: // 已领奖
                setTitleBarText(Integer.valueOf(R.string.calls_reward_list_title));
                // 已领奖列表Fragment
                RewardListFragment prizeRecordFragment = new RewardListFragment();
                newFragment = prizeRecordFragment;
                prizeRecordFragment.setRewardInfo(rewardInfo);
                prizeRecordFragment.setContentPager(contentPager);
                break;
        }

        if (newFragment != null) {
            // 替换fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // replace rather than add, so a reload that returns a different status swaps the
            // fragment instead of stacking a second one.
            ft.replace(R.id.fragment_container, newFragment);
            ft.commit();
        } else {
            showLoadResult(false);
        }

    }

    @Override
    protected void loadContent() {
        // 切换成加载提示
        showLoading();

        // 构造data数据请求类
        request = new DefaultRequest() {

            // Only delegates to the default parsing.
            @Override
            protected boolean parseResult(String result, boolean frompref) {
                return super.parseResult(result, frompref);
            }
        };
        // 构建url参数
        String url = UrlBuilder.build(AppConfig.androidAppHost, "/Calls/GetRewardList", "");
        // 请求data数据
        request.setup(url, null, CallsRewardInfo.createParser(), responseListener);

        // 添加到请求队列中
        getRequestQueue().add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        View rootView = inflater.inflate(
                R.layout.activity_calls_reward, null);

        setTitleBarMode(3);
        setContentLayout(rootView);
        initViews(rootView);
        // Called after initViews, so the loading view has been handed to initLoading before
        // loadContent calls showLoading.
        loadContent();
    }
}
