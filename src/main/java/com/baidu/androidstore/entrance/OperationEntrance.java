/*
 * Fetches one operation entry for a configured group from the server and shows it as a clickable
 * image in a view stub under the given parent. loadEntrance sends a GET request. Its callback
 * stores the parsed entry and passes it to showEntrance, which inflates the stub once and starts
 * the image load. The image listener hides the view when loading fails or is cancelled, and shows
 * it and records the image stat when loading completes. A click goes through onClick to
 * onEntryClicked, which jumps to the entry's target page and records the configured stats.
 */
package com.baidu.androidstore.entrance;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.baidu.androidstore.R;
import com.baidu.androidstore.net.request2.Request;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResponseCallback;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.model.OperationEntryInfoOv;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.ui.pagepath.PageUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.AppConfig;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class OperationEntrance implements View.OnClickListener {

    /**
     * Used as the context for page jumps and stat records.
     */
    Activity activity;

    private Registrar requestHelper;

    private View parentView;

    private ViewStub viewStub;

    /**
     * Set only by a successful response. While it is non-null, loadEntrance skips, and it supplies
     * the target used on click.
     */
    OperationEntryInfoOv entryInfo;

    /**
     * May be null; loadEntrance then returns early and every stat step is skipped.
     */
    EntranceConfig config;

    /**
     * Null until inflateEntrance finds the view, so each listener callback checks it first.
     */
    RecyclingImageView entranceImage;

    private com.nostra13.universalimageloader.core.listener.DrawableLoadingListener imageListener = new com.nostra13.universalimageloader.core.listener.DrawableLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            if (entranceImage != null) {
                Logger.d("OperationEntrance", "onLoadingFailed imageUri=" + imageUri);
                entranceImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.view.RecyclingDrawable loadedImage) {
            if (entranceImage != null) {
                Logger.d("OperationEntrance", "onLoadingComplete imageUri=" + imageUri);
                entranceImage.setVisibility(View.VISIBLE);
                // A stat id of 0 means no stat is recorded.
                if (config != null && config.imageShowStatId != 0) {
                    ActionDataManager.putInt(activity, config.imageShowStatId);
                }

            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (entranceImage != null) {
                Logger.d("OperationEntrance", "lonLoadingCancelled imageUri=" + imageUri);
                entranceImage.setVisibility(View.GONE);
            }
        }
    };


    public OperationEntrance(Activity activity, Registrar requestHelper, View parentView, EntranceConfig config) {
        this.activity = activity;
        this.requestHelper = requestHelper;
        this.parentView = parentView;
        this.config = config;
        // If the layout lacks the stub, viewStub stays null and loadEntrance returns without
        // sending a request.
        viewStub = (ViewStub) parentView.findViewById(R.id.operation_entrance_view_stub);
    }

    /**
     * A null entry is ignored. Otherwise the view is inflated if needed and the image load starts;
     * the listener then decides visibility.
     */
    final void showEntrance(OperationEntryInfoOv entryInfo) {
        if (entryInfo != null) {
            inflateEntrance();
            if (entranceImage != null) {
                entranceImage.setImageUrlNoDiskCache(entryInfo.getImageUrl());
            }
        }
    }

    private void inflateEntrance() {
        // A ViewStub can be inflated only once, so a non-null entranceImage serves as the
        // already-inflated flag.
        if (entranceImage == null && viewStub != null) {
            viewStub.inflate();
            entranceImage = (RecyclingImageView) parentView.findViewById(R.id.operation_entrance_view);
            entranceImage.setImageLoadingListener(imageListener);
            entranceImage.setOnClickListener(this);
        }
    }

    private void onEntryClicked() {
        // entryInfo is assigned before showEntrance creates the image, so a click through that
        // path has an entry. The jump result decides only whether the click stat is recorded.
        boolean isFinish = PageJumper.jumpToPageWithArgs(activity, entryInfo.getActionType(),
                entryInfo.getSerial(), entryInfo.getParams(),
                entryInfo.getName(), 1006);

        if (config == null) {
            return;
        }

        // When set, showStatId is recorded on every click, whatever the jump returned.
        if (config.showStatId != 0) {
            ActionDataManager.putInt(activity, config.showStatId);
        }
        if (isFinish && config.clickStatId != 0) {
            ActionDataManager.putInt(activity, config.clickStatId);
        }
    }

    public void loadEntrance(){
        Logger.d("OperationEntrance", "loadEntrance");
        if (entryInfo != null) {
            Logger.d("OperationEntrance", "have loaded data, skipped!");
            return;
        }
        if (viewStub == null) {
            Logger.d("OperationEntrance", "cannot find view stub, skipped!");
            return;
        }
        // The group name is the only query value, so without it no request is sent.
        if (config == null || TextUtils.isEmpty(config.groupName)) {
            Logger.d("OperationEntrance", "loadEntrance error, groupName=null");
            return;
        }
        Request request = RequestFactory.createRequester(requestHelper);
        final String path = "/Entrance/getEntranceInfo";
        // UrlUtils joins the base URL, the path and the group_name pair holding config.groupName.
        final String urlParam = UrlUtils.joinUrl(
                AppConfig.androidAppUrl,
                path,
                new String[]{"group_name", config.groupName}
        );
        PageUtils.addRefererHeader(request);
        request.get(urlParam, null, OperationEntryInfoOv.newParser(), new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                Logger.d("OperationEntrance", "response.success=" + response.success);
                // On failure entryInfo stays null, so a later loadEntrance call sends the request
                // again.
                if (response.success) {
                    entryInfo = (OperationEntryInfoOv)response.data;
                    showEntrance(entryInfo);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the entrance image registers this listener here; other ids fall through.
        switch (view.getId()) {
            case R.id.operation_entrance_view:
                onEntryClicked();
                break;
        }
    }
}
