/*
 * Shows related apps as rows with name, icon, rating stars, one text combining download count and
 * size, and an install button, with a divider between rows. Rows are recycled through
 * RelatedItemHolder. The install button is re-registered with the InstallCard callback whenever it
 * moves to a different app. A click records the package name with ActionDataManager. For
 * recommendation cards it then sends page statistics and either posts a search event or passes the
 * click to the callback.
 */
package com.baidu.androidstore.ui.cards.views.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.appsearch.event.SearchResultItem;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.RecommendAppData;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.List;

public class RelatedAdapter extends BaseAdapter {
	
	/**
     * 应用信息
     */
	private List<AppInfoOv> apps;
	
	/**
	 * 上下文
	 */
	protected Context context;
	
	/**
	 * 星星尺寸
	 */
	protected int starSize;
	
	private final LayoutInflater inflater;
	
	/**
	 * 卡片回调接口
	 */
	InstallCard callback;
	
	/**
	 * 构造函数
	 * 
	 * @param context 上下文
	 */
	public RelatedAdapter(Context context, InstallCard callback) {
		this.context = context;
		this.callback = callback;
		this.inflater = LayoutInflater.from(this.context);
		// Star size in pixels is read once here and reused for every row.
		this.starSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_star_size_2);
	}
	
	/**
     * 绑定item
     * 
     * @param holder 每一个Item对应的ViewHolder
     * @param app 应用信息
     * @param position item位置
     */
	@SuppressWarnings("deprecation")
	private void bindItem(RelatedItemHolder holder, AppInfoOv app, int position) {
		holder.app = app;
		holder.position = position;
				
		holder.name.setText(app.getName());
		if (!TextUtils.isEmpty(app.getDownloadInner())) {
			// Downloadable apps get rank -1 on the model before the button is bound; other apps
			// hide the button.
			app.setRank(-1);
			holder.installButton.bind(callback, app, position);
			holder.installButton.setVisibility(View.VISIBLE);
		} else {
			holder.installButton.setVisibility(View.GONE);
		}
		
		String icon = app.getIcon();
		if (!TextUtils.isEmpty(icon)) {
		    holder.icon.setImageUrl(icon);
		}
		
		long sizeNum = app.getSize();
		// One text holds both the total download count and the size, formatted together by
		// UiUtils2.
		String value = UiUtils2.formatCountAndSize(app.getAllDownload(), sizeNum);
		holder.sizeText.setText(value);
		
		// The score becomes a star level that fills the rating row with bright and dark stars.
		int level = UiUtils2.toStarLevel(app.getScore());
		UiUtils2.fillRatingStars(
				this.context, level, holder.levelRow, starSize
				, R.drawable.star_bright, R.drawable.star_dark);
	}
	
	/**
     * 设置appinfo
     * 
     * @param apps appinfo列表
     */
    public void setApps(List<AppInfoOv> apps) {
    	// The list is kept by reference, not copied.
    	this.apps = apps;
    	this.notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfoOv app = apps.get(position);
		RelatedItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_related_app_view_item, parent, false);
			holder = new RelatedItemHolder(convertView);
			convertView.setTag(holder);
			
			convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RelatedItemHolder holder = (RelatedItemHolder) v.getTag();
                    AppInfoOv app = holder.app;
                    int position = holder.position;
                    // The package name is stored under a fixed numeric key before any other
                    // handling.
                    ActionDataManager.setString(context, 68131268, app.getPackageName());
                    // When the card type is not a RecommendAppData, nothing happens beyond that
                    // stored string.
                    if (callback.getCardType() instanceof RecommendAppData) {
                        RecommendAppData data = (RecommendAppData) callback.getCardType();
                        // The page is named after the callback adapter's name; when a loader
                        // exists, its URL becomes the page title.
                        PageInfo page = new PageInfo(callback.getAdapter().name, data.getAdapter());
                        page.setName(callback.getAdapter().name);
                        if (data.loader != null) {
                            page.setTitle(data.loader.getUrl());
                        }
                        callback.sendStatInfo(page);
                        // In search mode the click goes out as a search_normal event on the event
                        // bus instead of to the callback.
                        if (data.isSearchMode()) {
                            SearchResultItem event = new SearchResultItem(v, app, position, 1);
                            EventBusFactory.post("search_normal", event);
                        }else {
                            callback.handleClick(v, app, position);
                        }
                    }
                }
            });
		} else {
			holder = (RelatedItemHolder) convertView.getTag();
		}
        
		// bind数据前，先判断，如果是重新为button绑定数据，需要先从callback中移除旧的button
        boolean isRebind = !TextUtils.isEmpty(app.getDownloadInner())
                && !TextUtils.equals(holder.installButton.getBindTag(), app.getCacheKey());
        
        if (isRebind) {
            callback.removeButton(holder.installButton);
        }
        
        bindItem(holder, app, position);
        
        // Registering after bindItem keys the button by the cache key of the app it now shows.
        if (isRebind) {
            callback.putButton(app.getCacheKey(), holder.installButton);
        }
        
        // Only the last row hides its divider; for example, with 5 apps position 4 has none and
        // positions 0 to 3 show one.
        if (getCount()-1==position) {
        	
        	holder.divider.setVisibility(View.GONE);
        	
		} else {
			
			holder.divider.setVisibility(View.VISIBLE);
		}
        
        return convertView;
	}
}
