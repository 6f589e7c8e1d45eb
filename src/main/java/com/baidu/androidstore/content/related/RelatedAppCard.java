/*
 * Fetches related apps for one app on behalf of a paged card. requestApps records the package id,
 * page and listener, then load builds a RelatedAppRequest and queues it on HttpTaskManager with a
 * main-looper handler. The request calls back here as TaskCallback. onSuccess forwards the
 * request's app list to the RelatedListener or reports empty, and failures also report empty. Each
 * load replaces the stored request and task id.
 */
package com.baidu.androidstore.content.related;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.cards.views.cardview.PagedAppSource;

import java.util.List;

public class RelatedAppCard extends PagedAppSource implements TaskCallback{   
    
    private String pid;
    private RelatedListener listener;
    private RelatedAppRequest request;
    private int pos;
    private int taskId;
    private Context context;
    
    public RelatedAppCard(Context context) {
        this.context = context;
    }
    
    
    public void load()
    {
        request = new RelatedAppRequest(context);
        request.packageId = pid;
        request.setListener(this);
        request.setPage(pos);
        // The request's identity hash doubles as its task id, which onSuccess compares to
        // recognise the current request.
        taskId = request.hashCode();
        request.setTaskId(taskId);
        request.setHandler(new Handler(Looper.getMainLooper()));
        ObtainDataUtils.addReferer(context, request, "local://appRelatedCard?pid=" + pid);
        HttpTaskManager.getInstance().execute(request);
     }


    @Override
    public void requestApps(AppInfoOv app, int pos, RelatedListener l) {
        this.pid = app.getPackageId();
        this.listener = l;
        this.pos = pos;
        load();
    }


    public String getUrl() {
        if(request!= null)
        {
          return request.getUrl();
        }
        // Before the first load, a fixed local URL is returned.
        return "local://appRelatedCard/related";
    }


    @Override
    public void onFailed(int id, int reason) {
       
       if(listener != null)
       {
           listener.onEmpty();
       }     
    }


    @Override
    public void onSuccess(int id) {
        
        if(listener != null)
        {
            // A success from a different task id, such as an earlier request replaced by a later
            // load, is reported to the listener as empty rather than ignored.
            if(id == taskId && request != null){
                List<AppInfoOv> apps = request.getApps();
                if(apps != null && apps.size() > 0){
                    listener.onLoaded(apps);
                }else{
                    listener.onEmpty();     
                }                   
            }else{
                listener.onEmpty();    
            }
        }
    }

}
