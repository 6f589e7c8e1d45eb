/*
 * Shows a ranked app list in which each row has its 1-based rank number on a colored badge beside
 * an AppCardView bound to the app. setApps keeps the caller's list rather than a copy, then
 * refreshes. Row clicks go to the InstallCard callback with the holder's app and rank.
 */
package com.baidu.androidstore.ui.cards.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.model.AppInfoOv;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	
	private final LayoutInflater inflater;
	
	protected Context context;
    private List<AppInfoOv> apps;
    
    protected int starSize;
    /**
     * Badge colors for ranks 1, 2 and 3; every rank after the third reuses the last color.
     */
    private int[] rankColors = new int[]{R.color.card_rank_num1_bg, R.color.card_rank_num2_bg, R.color.card_rank_num3_bg};
    
    InstallCard callback;
    
    public RankAdapter(Context context, InstallCard callback) {
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(this.context);
        starSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_star_size_2);
    }
    
    
    private void bindItem(RankItemHolder holder, AppInfoOv app, int position) {
    	holder.app = app;
    	holder.rank = position;

    	// Ranks are 1-based, so position 0 shows "1".
    	holder.rankNum.setText(String.valueOf(position + 1));
    	// For example, position 1 gets the second color, and position 7 falls past the array and
    	// gets rankColors[2].
    	int index = position < rankColors.length ? rankColors[position] 
    			: rankColors[rankColors.length - 1];
    	holder.rankNum.setBackgroundResource(index);
    	
    	
    	// The card view is bound with the same callback, app and position as the row.
    	holder.card.bindData(callback, app, position);
	}
    
    public void setApps(List<AppInfoOv> apps) {
    	// The caller's list is kept by reference, so later changes to it show after the next
    	// refresh.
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
		AppInfoOv app = apps.get(position);
		RankItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.card_rank_collection_item_view, parent, false);
			holder = new RankItemHolder(convertView);
			convertView.setTag(holder);
			convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RankItemHolder holder = (RankItemHolder) v.getTag();
                    AppInfoOv app = holder.app;
                    // The holder's rank is the 0-based position, not the number shown on the
                    // badge.
                    int position = holder.rank;
                    callback.handleClick(v, app, position);
                }
            });
		} else {
			holder = (RankItemHolder) convertView.getTag();
		}
        
        bindItem(holder, app, position);
        
        return convertView;
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
