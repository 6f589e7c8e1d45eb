/*
 * Builds a grid of related apps and routes its events. createView inflates the layout, attaches a
 * RelatedAppAdapter with this object as the install-control listener, and listens for row taps.
 * Install-control taps go to an AppStatusHandler with the entity and position stored in the
 * control's tags, and that handler calls back into the AppInfoActionListener methods here. Row
 * taps log the package name and open AppDetailActivity. updateItems needs createView to have run
 * first, because adapter is only assigned there.
 */
package com.baidu.androidstore.content.related;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.appstatus.AppInfoActionListener;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.widget.ShowAllGridView;

import java.util.List;

public class RelatedAppView implements View.OnClickListener,
        AdapterView.OnItemClickListener, AppInfoActionListener {

    private Context context;
    private List<AppInfoOv> items;
    private RelatedAppAdapter adapter;
    private AppStatusHandler installer;

    public RelatedAppView(Context context, List<AppInfoOv> items) {
        this.context = context;
        this.items = items;
        installer = new AppStatusHandler(context, this);
    }

    public View createView() {
        View v = View.inflate(context, R.layout.manager_related_view, null);
        ShowAllGridView gridView = (ShowAllGridView) v
                .findViewById(R.id.manager_related_list);
        adapter = new RelatedAppAdapter(context, items, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // The adapter already holds the list from construction; this asks the grid to draw it.
        adapter.notifyDataSetChanged();
        return v;
    }

    public void updateItems(List<AppInfoOv> items) {
        adapter.setItems(items);
    }

    @Override
    public void onAppInfoShow(Context context, AppInfoOv appInfo,
            View view) {
        if(appInfo != null){
            ActionDataManager.putInt(context, 82331466);
            ActionDataManager.setString(context, 68131290,
                    appInfo.getPackageId());
        }
    }

    @Override
    public void onAppInfoHide(Context context, AppInfoOv appInfo,
            View view) {
        if (appInfo != null) {
            DownloadUtils.downloadApp(context, appInfo);
        }
    }
    
    @Override
    public void onAppInfoDismiss(Context context,
            AppInfoOv appInfo, View view) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fl_app_download_install) {
            Object tag = view.getTag();
            // Both the position and the entity tag are set by RelatedItemHolder.bind, in the same
            // step that registers this listener on the container.
            int position = ((Integer) view.getTag(R.id.tag_key_pos))
                    .intValue();
            if (tag != null) {
                AppInfoOv entity = (AppInfoOv) tag;
                installer.handleClick(-1, view, entity, position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Object entity = null;
        // adapter stays null until createView runs; in that case the tap is ignored.
        if (adapter != null) {
            entity = adapter.getItem(pos);
        }
        if (entity != null && entity instanceof AppInfoOv) {
            AppInfoOv app = (AppInfoOv) entity;
            // The package name is recorded in statistics before the detail screen opens.
            ActionDataManager.setString(context, 68131257,
                    app.getPackageName());
            AppDetailActivity.start(context, app.getDocId(), app.getPackageName(),
                    45, app.getExtra(), -1);
        }
    }

}
