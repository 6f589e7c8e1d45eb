/*
 * Binds AppInfoGroupOv entries to rows of the offline traffic layout through the base bindView,
 * using a holder that adds a special background layout. When a finished download task exists for
 * the app, its icon is read from the saved APK file instead of the icon URL. Every row's item
 * background is set to white with the API suited to the running platform.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.SilentDownloadManager;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayOptions;

import java.util.List;

/**
 * NewApi is suppressed because setBackground is only reached behind the JELLY_BEAN check in
 * getView.
 */
@SuppressLint("NewApi")
public class OfflineTrafficAdapter extends BaseAppListAdapter {
    private static final String logTag = OfflineTrafficAdapter.class.getSimpleName();
    private final Context ownContext;
     
    public OfflineTrafficAdapter(Context context, List<AppInfoOv> appList, int listType,
            OnClickListener clickListener) {
        super(context, appList, listType, clickListener);
        ownContext = context;
    }
    
    private void bindSpecialItem(OfflineTrafficHolder holder, AppInfoGroupOv appInfoGroupOv,
            int position) {
        // Only entries whose refreshed state is 0 are bound; any other state leaves a recycled row
        // showing its previous content.
        int state = appInfoGroupOv.refreshState();

        if (state == 0) {
            bindView(appInfoGroupOv, holder, position);

            DisplayOptions options = DisplayOptions.builder();
            options.cacheInMemory = true;
            options.cacheOnDisk = true;
            options.extra = SilentDownloadManager.TAG;

            final String imageUrl = appInfoGroupOv.getIcon();
            Logger.log(logTag, "Load Icon");
            String key = AppManagerUtils.buildPackageKey(appInfoGroupOv.getPackageName(),
                    appInfoGroupOv.getVersionCode());
            AppDownloadManager dlMgr = AppDownloadManager.getInstance(ownContext);
            // A finished task for this package key means the icon comes from the saved APK,
            // replacing the URL icon that bindView set.
            AppDownloadTask dlTask = dlMgr.getFinishedTask(key);
            if (dlTask != null) {
                String apkFileName = dlTask.getSavePath();
                holder.logoView.setApkIcon(apkFileName);
                Logger.log(logTag, "initSpecialAct : get icon form Apk File : apkPath = "
                        + apkFileName);
            }

            // set the background view visible
            holder.specialLayout.setVisibility(View.VISIBLE);
        } 
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        OfflineTrafficHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (OfflineTrafficHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.listview_offline_traffic_free_app_item_view,
                    parent, false);
            holder = new OfflineTrafficHolder(this, view);
            view.setTag(holder);
        }

        // The cast requires every entry of appList to be an AppInfoGroupOv.
        final AppInfoGroupOv appInfoGroupOv = (AppInfoGroupOv) appList.get(
                position);
        if (appInfoGroupOv != null) {
            bindSpecialItem(holder, appInfoGroupOv, position);
        }

        // set the item background to white
        Drawable drawable = ownContext.getResources().getDrawable(R.color.white);
        // setBackground exists from API 16 (JELLY_BEAN); older platforms use
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById(R.id.rl_special_act_app_item).setBackground(drawable);
        } else {
            view.findViewById(R.id.rl_special_act_app_item).setBackgroundDrawable(drawable);
        }

        return view;
    }
}
