/*
 * Process-wide cache that hands out related apps three at a time. getNextRelated slices the next
 * window from the cached list. It triggers a RelatedAppRequest refill when the cache is empty,
 * exhausted or nearly used up. The request reports back through onSuccess, which replaces the
 * cache and rewinds the read index, while onFailed only clears the loading flag. While a load is
 * in flight, getNextRelated returns null. The last slice handed out is kept in shownItems until
 * reportShown sends it as a statistics string.
 */
package com.baidu.androidstore.content.related;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class RelatedAppLoader implements TaskCallback {

    private Context context;

    private RelatedAppRequest request;
    private List<AppInfoOv> cache;
    private List<AppInfoOv> shownItems;
    private boolean loading;

    private int index = 0;

    private static RelatedAppLoader instance;

    /**
     * Stores the application context so the static instance keeps no reference to the caller's
     * context.
     */
    public static synchronized RelatedAppLoader getInstance(Context ctx) {
        if (instance == null) {
            instance = new RelatedAppLoader(ctx.getApplicationContext());
        }
        return instance;
    }

    RelatedAppLoader(Context ctx) {
        loading = false;
        this.context = ctx;
        this.cache = new ArrayList<AppInfoOv>();
        this.shownItems = new ArrayList<AppInfoOv>();
    }

    private void loadData(String pid) {
        
        Logger.debug("related", "loadData");
        // Set before execute so getNextRelated returns null until onSuccess or onFailed clears it.
        loading = true;
        request = new RelatedAppRequest(context);
        request.setListener(this);
        request.packageId = pid;
        request.setTaskId(request.hashCode());
        request.setHandler(new Handler(Looper.getMainLooper()));
        ObtainDataUtils.addReferer(context, request, "local://downloadManager?pid=" + pid);
        HttpTaskManager.getInstance().execute(request);
    }


    public synchronized List<AppInfoOv> getNextRelated(String pid) {

        if(loading == false){
            int size = cache.size();        
            if (size == 0 ) {
                loadData(pid);                
            }else{  
                int start  = index;
                int num = 3;    
                // Windows cover at most three entries. With 10 cached apps and index 0, the window
                // is 0..2 and index becomes 3. With 7 cached and index 6, end clamps to 6, start
                // equals end, and a reload is started instead of returning that last app.
                int end = index+num-1;
                
                List<AppInfoOv> items = new ArrayList<AppInfoOv>();
                if(end >= size){
                    end = size -1;
                }
                if(start >= end){
                  loadData(pid);
                }else{
                    Logger.debug("related", "getNextRelated from start : "+start + " end : " + end);
                    for(int i = start;i<=end;i++){
                        items.add(cache.get(i));
                    }
                    index = end + 1;
                                
                    // Prefetches when fewer than three apps remain after this slice. For example,
                    // size 10 and index 9 leaves 1, so a load starts and the next call returns
                    // null until it finishes.
                    if(size-index< 3)
                    {
                        loadData(pid);                  
                    }
                    
                    if(shownItems != null){
                        shownItems.clear();
                        shownItems.addAll(items);
                    }
                    return items;      
                }              
            }
        }
        
        return null;
    }

    public void reportShown(){
        if(shownItems != null && shownItems.size()>0){
            StringBuilder builder = new StringBuilder();
            for(int i = 0;i<shownItems.size();i++){
                AppInfoOv item = shownItems.get(i);
                // Each entry is the package name, a bar and its slot in the slice, so two apps
                // give "a|0;b|1;".
                builder.append(item.getPackageName()).append("|").append(i).append(";");
            }        
            shownItems.clear();
            ActionDataManager.setString(context, 68131256, builder.toString());
        }
    }
    
    @Override
    public void onFailed(int id, int reason) {
        loading = false;        
    }

    @Override
    public void onSuccess(int id) {
        loading = false;
        if(cache == null){
            return;
        } 
        if(request != null){
            // Only the response of the most recently started request refreshes the cache; other
            // task ids are dropped.
            if(request.getTaskId() == id){
                cache.clear();
                cache.addAll(request.getApps()); 
                index = 0;
                Logger.debug("related", "onSuccess update list size:"+cache.size() );
            } 
        }
    }

}
