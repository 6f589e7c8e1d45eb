/*
 * Lists apps as rows with name, icon, size, rating stars and an install button, and can show an
 * image header in place of the first row. setApps copies the list and refreshes. getView reuses a
 * row's holder or inflates a new one, then rebinds it. It keeps the install button registered with
 * the InstallCard callback under the cache key of the app the row shows. Row clicks and header
 * clicks both go to that callback.
 */
package com.baidu.androidstore.ui.cards.views.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	
	private final LayoutInflater inflater;
	
	protected Context context;
    private List<AppInfoOv> apps;
    /**
     * When true, position 0 is drawn as a header image built from that app's icon URL instead of
     * as a normal row.
     */
    private boolean headerEnabled = false;
    private int itemLayout;
    
    /**
     * Star icon size in pixels, read once from resources and passed on each time a rating row is
     * filled.
     */
    protected int starSize;
    
    InstallCard callback;
    
    public CollectionAdapter(Context context, InstallCard callback) {
        this.context = context;
        this.callback = callback;
        inflater = LayoutInflater.from(this.context);
        starSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_star_size_2);
        itemLayout = R.layout.card_normal_collection_item_view;
    }
    
    /**
     * Same as the two-argument constructor but with a custom row layout, which must still contain
     * the views CollectionItemHolder looks up.
     */
    public CollectionAdapter(Context context, InstallCard callback, int itemLayout) {
    	this(context, callback);
    	this.itemLayout = itemLayout;
    }
    
    private void bindItem(CollectionItemHolder holder, AppInfoOv app, int position) {
		holder.app = app;
		holder.position = position;
				
		holder.name.setText(app.getName());
		if (!TextUtils.isEmpty(app.getDownloadInner())) {
			// Downloadable apps get rank -1 on the shared model object before the button is bound
			// to it; apps without a download link hide the button.
			app.setRank(-1);
			holder.installButton.bind(callback, app, position);
			holder.installButton.setVisibility(View.VISIBLE);
		} else {
			holder.installButton.setVisibility(View.GONE);
		}
		
		String icon = app.getIcon();
		if (!TextUtils.isEmpty(icon)) {
			// Without an icon URL the icon view keeps whatever image it already shows.
			holder.icon.setImageUrl(icon);
		}
		
		String sizeText = SizeFormatter.format(app.getSize());
		holder.size.setText(sizeText);
		
		int level = UiUtils2.toStarLevel(app.getScore());
		UiUtils2.fillRatingStars(
				this.context, level, holder.levelRow, starSize
				, R.drawable.star_bright, R.drawable.star_dark);
	}
    
    public void setApps(List<AppInfoOv> apps) {
    	this.apps = new ArrayList<AppInfoOv>(apps);
    	this.notifyDataSetChanged();
    }
    
    /**
     * Does not call notifyDataSetChanged, so callers must refresh the list to see the change.
     */
    public void setHeaderEnabled(boolean payYes) {
    	this.headerEnabled = payYes;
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
	public int getItemViewType(int position) {
		// Type 1 is the header and applies only to position 0 while the header is enabled; with
		// the header off, every position, 0 included, is type 0.
		return (position == 0 && headerEnabled) ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types let the list recycle header image views and row views separately, which
		// getView relies on when it casts convertView by type.
		return 2;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);
		final AppInfoOv app = apps.get(position);
		
		if (viewType == 0) {
			CollectionItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(itemLayout, parent, false);
				holder = new CollectionItemHolder(convertView);
				convertView.setTag(holder);
				
			       convertView.setOnClickListener(new View.OnClickListener() {

			            @Override
			            public void onClick(View v) {
			                CollectionItemHolder holder = (CollectionItemHolder) v.getTag();
			                AppInfoOv app = holder.app;
			                int position = holder.position;
			                callback.handleClick(v, app, position);
			            }
			        });
			} else {
				holder = (CollectionItemHolder) convertView.getTag();
			}
			
			// A rebind happens only for downloadable apps whose cache key differs from the
			// button's bind tag, for example when a recycled row moves to another app.
			boolean isRebind = !TextUtils.isEmpty(app.getDownloadInner())
					&& !TextUtils.equals(holder.installButton.getBindTag(), app.getCacheKey());
	        
	        // The old registration is dropped before bindItem rebinds the button, and the new key
	        // is added after it.
	        if (isRebind) {
	            callback.removeButton(holder.installButton);
	        }
	        
	        bindItem(holder, app, position);
	        
	        if (isRebind) {
	            callback.putButton(app.getCacheKey(), holder.installButton);
	        }
	        
	        return convertView;	
		}
		
		// For the header type, convertView is the recycled RecyclingImageView when there is one.
		RecyclingImageView img = (RecyclingImageView) convertView;
		if (convertView == null) {
			img = new RecyclingImageView(context, null);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 以普通item的高度作为头图的高度
			View header = getView(1, null, parent);
			header.measure(Integer.MAX_VALUE, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(Integer.MAX_VALUE >> 2), View.MeasureSpec.EXACTLY));
			
			int height = header.getMeasuredHeight();
			// If the exact measure gives more than 1000 pixels, the row is measured again with an
			// at-most height spec and that height is used.
			if (height > 1000) {
				header.measure(Integer.MAX_VALUE, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(Integer.MAX_VALUE >> 2), View.MeasureSpec.AT_MOST));
				height = header.getMeasuredHeight();
			}
			
			// The header spans the full width and takes the probe row's measured height.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
			img.setLayoutParams(params);
			
			img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A header click only calls getManager on the callback.
                    callback.getManager();
                }
            });
		}
		
		// An app without an icon hides the header image entirely.
		if (TextUtils.isEmpty(app.getIcon())) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			// The loading, empty-URI and failure images are all resource 0, and loaded images are
			// cached in memory.
			DisplayOptions opt = new DisplayOptions.Builder()
					.cacheInMemory()
					.showImageOnLoading(0)
					.showImageForEmptyUri(0)
					.showImageOnFail(0)
					.build();
			img.setImageUrl(app.getIcon(), opt);
		}
		
		return img;
	}
}
