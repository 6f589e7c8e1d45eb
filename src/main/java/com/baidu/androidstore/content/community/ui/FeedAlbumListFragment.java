/*
 * A feed list for albums that reuses the parent's paging and callbacks but requests forum type 3,
 * with no essence flag or language set. It uses the picture adapter and registers no item click
 * listener, so rows do not open the feed detail.
 */
package com.baidu.androidstore.content.community.ui;

import android.view.View;

import com.baidu.androidstore.content.community.adapter.PictureFeedAdapter;
import com.baidu.androidstore.content.community.request.FeedListRequest;
import com.baidu.androidstore.request.ObtainDataUtils;

/**
 * 相册列表
 */
public class FeedAlbumListFragment extends CommunityFeedListFragment {
    @Override
    public void loadData() {
        request = new FeedListRequest(hostActivity, feedListInfo);
        request.setHandler(hostActivity.getMainHandler());
        request.setListener(this);
        request.setForumType(3);    //设置为相册类型
        request.setEssence(isRefresh);
        request.setTaskId(isRefresh ? 100 : 101);
        // 设置请求referer
        ObtainDataUtils.addPrevPageReferer(hostActivity, request);
        dataManager.execute(request);
    }

    @Override
    protected void setupAdapter(View rootView) {
        feedAdapter = new PictureFeedAdapter(hostActivity);
        pullListView.setAdapter(feedAdapter);
    }
}
