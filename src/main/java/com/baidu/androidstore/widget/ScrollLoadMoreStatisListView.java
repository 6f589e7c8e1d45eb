/*
 * Keeps exposure statistics for the list items the user has seen and reports them later, on top of
 * a list that loads more items as it scrolls. The scroll callbacks post reportVisibleStats, which
 * strips the header adapter, turns visible rows into data positions and records app or category
 * exposures. Apps go into exposedPositions, offerExposures and impressionUrls, which all persist
 * between calls. reportStats later sends the recorded ad offers and, for a non-negative statId,
 * writes the positions and clears all three collections. Nothing is recorded or sent unless
 * setStatEnable(true) was called.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.baidu.adsbusiness.redirect.RedirectManager;
import com.baidu.adsbusiness.sdk.ImpressionUrlRequestService;
import com.baidu.androidstore.model.AppCategoryOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.settings.OfferControl;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.FlurryReporter;
import com.baidu.androidstore.ui.adapter.BaseAppListAdapter;
import com.baidu.androidstore.ui.adapter.HotCategoryAdapter;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持加载更多，并记录曝光统计的ListView
 *
 */
public class ScrollLoadMoreStatisListView extends ScrollLoadMoreListView {

    /**
     * Exposure key (package id, package name, or a joined category pair) mapped to the first data
     * position where it was seen; a key is recorded only once until reportStats clears it.
     */
    private HashMap<String, Integer> exposedPositions;
    
    /**
     * Package name of each exposed ad offer mapped to its impress URL; this map becomes the JSON
     * object that reportStats sends.
     */
    private HashMap<String, String> offerExposures;
    
    /**
     * Non-empty impression URLs of exposed offers, handed to the impression request service as a
     * string list.
     */
    private ArrayList<String> impressionUrls;
    
    private boolean statEnabled = false;
    
    /**
     * Set true by the first idle scroll state and not reset anywhere in this class, so from then
     * on reportStats skips its own recording pass.
     */
    private boolean scrollIdle = false;
    
    /**
     * Makes the first-screen report in onScroll run only once per view instance.
     */
    private boolean firstZoneStatSent = false;

    public ScrollLoadMoreStatisListView(Context context) {
        super(context);

        // Every constructor must create the collections, because the recording and reporting
        // methods use them without null checks.
        initCollections();
    }

    public ScrollLoadMoreStatisListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initCollections();
    }

    public ScrollLoadMoreStatisListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initCollections();
    }

    /**
     * 获取列表可视位置范围
     */
    private int[] getVisibleRange(ListAdapter adapter) {
        // Returns null for a missing or empty adapter, or when only headers are visible, so
        // callers simply skip recording.
        if(adapter == null) {
            return null;
        }
        
        int count = adapter.getCount();
        if (count == 0) {
            return null;
        }
        int start = getFirstVisiblePosition();
        int end = getLastVisiblePosition();

        // Turns list positions, which count header rows, into adapter positions. With 2 headers
        // and rows 1 to 6 visible: start 1 is not greater than 2, so it becomes 0, and end becomes
        // 4, giving {0, 4}.
        int offset = getHeaderViewsCount();
        if (offset > 0) {
            if (start > offset) {
                start -= offset;
            } else {
                start = 0;
            }
            end -= offset;
        }

        // Clamps the end to the last data item, so trailing rows past the data, such as a footer,
        // are not looked up.
        if (end >= count) {
            end = count - 1;
        }

        if (start < 0 || end < 0) {
            return null;
        }

        return new int[] { start, end };
    }

    /**
     * 记录应用及广告的曝光信息
     */
    private void recordAppInfoExposure(ListAdapter adapter, int start, int end) {
        // The adapter must be an BaseAppListAdapter. Any exception is printed and ends recording for
        // the rest of the range.
        try {
            BaseAppListAdapter appAdapter = (BaseAppListAdapter) adapter;
            for (int i = start; i <= end; i++) {
                Object data = appAdapter.getItem(i);
                if (data == null || !(data instanceof AppInfoOv)) {
                    continue;
                }

                AppInfoOv item = (AppInfoOv) data;
                

                // Prefers the package id and falls back to the package name; an item with neither
                // is skipped.
                String id = item.getPackageId();
                if (TextUtils.isEmpty(id)) {
                    id = item.getPackageName();
                }
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                // 曝光记录
                if (!exposedPositions.containsKey(id)) {
                    // Only the first sighting is kept and stops here for repeats, so scrolling
                    // back over an item changes nothing.
                    exposedPositions.put(id, i);
                } else {
                    continue;
                }
                
                // 广告曝光记录
                if (item.getFlags() == 2 && !offerExposures.containsKey(id)) {
                    String packageName = item.getPackageName();
                    String impression = item.getImpressionUrl();
                    String url = item.getImpressUrl();
                    
                    // The offer map is keyed by package name, and the impression URL is queued
                    // only when it is non-empty.
                    offerExposures.put(packageName, url);
                    if (impression != null && impression.length() > 0) {
                        impressionUrls.add(impression);
                    }
                    
                    Logger.log("LoadMoreStatsListView", "Ad offer exposured : " + id + "-" + packageName + "-" + i + "-" + impression);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化相关数据
     */
    private void initCollections() {
        exposedPositions = new HashMap<String, Integer>();
        offerExposures = new HashMap<String, String>();
        impressionUrls = new ArrayList<String>();
    }
    
    /**
     * 滚动稳定后记录可视区域的Item统计
     */
    final void reportVisibleStats() {
        // Runs through post() from the scroll callbacks, so it reads the visible positions after
        // the current callback has returned.
        if(!statEnabled) {
            return;
        }
        
        ListAdapter adapterWrapped = getAdapter();
        if(adapterWrapped == null) {
            return;
        }
        
        ListAdapter adapter;
        // Check the list has header views
        if(adapterWrapped instanceof HeaderViewListAdapter) {
            // Uses the wrapped data adapter so that getItem indices match the header-adjusted
            // range from getVisibleRange.
            adapter = ((HeaderViewListAdapter)adapterWrapped).getWrappedAdapter();
            if(adapter == null) {
                return;
            }
        } else {
            adapter = adapterWrapped;
        }

        int[] range = getVisibleRange(adapter);
        if (range == null) {
            return;
        }

        int firstPos = range[0];
        int lastPos = range[1];
        
        // The listener check comes first, so an adapter that is also an BaseAppListAdapter only gets
        // onScrolled.
        if(adapter instanceof OnScrollChangedListener) {
            ((OnScrollChangedListener)adapter).onScrolled(firstPos, lastPos);
        } else if (adapter instanceof BaseAppListAdapter) {
            recordAppInfoExposure(adapter, firstPos, lastPos);
        } else if(adapter instanceof HotCategoryAdapter) {
            recordCategoryExposure(adapter, firstPos, lastPos);
        }
    }

    /**
     * 提交统计记录
     * statId: 统计点Id
     */
    public void reportStats(Context context, int statId) {
        // Every early return in this block ends the call without sending anything.
        if(!statEnabled) {
            return;
        }
        
        // Every early return in this block ends the call without sending anything.
        if(!scrollIdle) {
            // 未停止滚动时，先记录当前可视区域的曝光
            ListAdapter adapterWrapped = getAdapter();
            // While the list has never gone idle, no posted pass has recorded the current screen,
            // so this records it directly; only app adapters are handled here.
            if(adapterWrapped == null) {
                return;
            }
            
            ListAdapter adapter;
            // Check the list has header views
            if(adapterWrapped instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter)adapterWrapped).getWrappedAdapter();
                if(adapter == null) {
                    return;
                }
            } else {
                adapter = adapterWrapped;
            }
            
            int[] range = getVisibleRange(adapter);
            if (range == null) {
                return;
            }

            int firstPos = range[0];
            int lastPos = range[1];
            
            if(adapter instanceof BaseAppListAdapter) {
                recordAppInfoExposure(adapter, firstPos, lastPos);
            }
        }
        
        // 记录广告展示信息
        JSONObject json = new JSONObject();
        if (offerExposures.size() > 0) {

            for (Map.Entry<String, String> i : offerExposures.entrySet()) {
                try {
                    // A failed put is printed and that single offer is left out of the JSON.
                    json.put(i.getKey(), i.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
     
        String adsInfo = json.toString();
        // Sends only when at least one offer was put into the JSON. The same JSON string goes to
        // offer tracking, the action data store and, if enabled, the Flurry event.
        if(!TextUtils.isEmpty(adsInfo) && json.length() > 0) {
        	RedirectManager.sendOfferTrack(context, adsInfo);
        	ActionDataManager.setString(context, 68131242, adsInfo);

            //发送flurry统计
            if (OfferControl.flurryEnabled) {
            	FlurryReporter.reportEvent("offer_impression_exposured", adsInfo);
            }

            if (OfferControl.impressionUrlEnabled) {
                Intent intent = new Intent(context, ImpressionUrlRequestService.class);
                Bundle bundle = new Bundle();
                // The service receives the accumulated impression URL list under the key
                // "ImpressionList".
                bundle.putStringArrayList("ImpressionList", impressionUrls);
                intent.putExtras(bundle);
                // 先停止，再重新启动服务
                context.stopService(intent);
                context.startService(intent);
            }
        }
        // 广告展示信息记录结束

        if(statId >= 0) {
        	// 记录位置信息
        	StringBuffer buf = new StringBuffer();
        	// Builds "key|position;" pairs, for example "com.a|0;com.b|3;", in HashMap iteration
        	// order, which is unspecified.
        	if (exposedPositions.size() > 0) {
        		
        		for (Map.Entry<String, Integer> i : exposedPositions.entrySet()) {
        			buf.append(i.getKey() + "|" + i.getValue() + ";");
        		}
        	}
        	String exposeReport = buf.toString();
        	if(!TextUtils.isEmpty(exposeReport)) {
        		ActionDataManager.setString(context, statId, exposeReport);
        	}

        	// 清理垃圾
        	buf.setLength(0);
        	// Clearing happens only for a non-negative statId; with a negative one all three
        	// collections keep their contents, so the same offers are sent again on the next call.
        	exposedPositions.clear();
        	offerExposures.clear();
        	impressionUrls.clear();
        }
    }

    /**
     * 更新相关统计信息
     */
    protected void recordCategoryExposure(ListAdapter adapter, int start, int end) {
        // Each category row pairs two apps and is keyed as "firstId,secondId". A null app, or a
        // first-app extra that is not an integer, throws, and the catch ends recording for the
        // rest of the range.
        try {
            HotCategoryAdapter categoryAdapter = (HotCategoryAdapter) adapter;
            for (int i = start; i <= end; i++) {
                AppCategoryOv data = (AppCategoryOv) categoryAdapter.getItem(i);
                if (data != null) {
                    String id = null;

                    StringBuffer buff = new StringBuffer();
                    AppInfoOv firstApp = data.getFirstApp();

                    // The exposure position comes from the first app's extra string rather than
                    // from the row index i.
                    int exposurePos = Integer.valueOf(firstApp.getExtra());

                    id = firstApp.getPackageId();
                    if (TextUtils.isEmpty(id)) {
                        id = firstApp.getPackageName();
                    }
                    buff.append(id);
                    buff.append(',');

                    AppInfoOv secondApp = data.getSecondApp();
                    id = secondApp.getPackageId();
                    if (TextUtils.isEmpty(id)) {
                        id = secondApp.getPackageName();
                    }
                    buff.append(id);

                    if (!exposedPositions.containsKey(buff.toString())) {
                        exposedPositions.put(buff.toString(), exposurePos);
                        buff.setLength(0);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * 允许父容器拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch, clears the disallow-intercept request on each ancestor up to the root,
        // undoing any such request made before this event so the parents can intercept.
        ViewParent parent = getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
            parent = parent.getParent();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if(!statEnabled) {
            return;
        }
        
        // The first time position 0 is on screen with at least one visible row, a single
        // visible-range report is posted so the first screen is counted even before any scrolling
        // stops.
        if (firstVisibleItem == 0 && visibleItemCount > 0 && !firstZoneStatSent) {
        	firstZoneStatSent = true;
        	// 第一个位置被展示时，统计第一屏的曝光
        	Log.d("LoadMoreStatsListView", "FirstZoneStat post");
        	post(new Runnable(){

				@Override
				public void run() {
					Log.d("LoadMoreStatsListView", "FirstZoneStat run");
					reportVisibleStats();
				}
        		
        	});
        }
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        
        if(!statEnabled) {
            return;
        }
        
        // Only the idle state triggers recording, posted so it reads the positions at which the
        // fling came to rest.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrollIdle = true;
            post(new Runnable() {
                
                @Override
                public void run() {
                    reportVisibleStats();
                }
            });
        }
    }
    
    /**
     * 设置是否进行统计
     */
    public void setStatEnable(boolean enable) {
        // Switching off makes every callback and reportStats return early; already recorded data
        // stays until a later report with stats enabled clears it.
        statEnabled = enable;
    }
}
