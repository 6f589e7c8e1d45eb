/*
 * List adapter that shows strategy items as rows with an icon and a title, backed by the list the
 * activity passes in. getView inflates a row with the activity's layout inflater the first time
 * and stores a CollectionViewHolder as the row's tag. Later binds read the holder back, fill the
 * icon and title, and add the item's resource id to the activity's batcher. A null list reports
 * zero rows.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyItem;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

final class GameStrategyCollectionAdapter extends BaseAdapter {

	final GameStrategyCollectionActivity activity;
	private List<StrategyItem> items;

	public GameStrategyCollectionAdapter(GameStrategyCollectionActivity activity, List items) {
		this.activity = activity;
		// The caller's list is kept by reference, not copied.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionViewHolder holder;
		if (convertView == null) {
			convertView = activity.layoutInflater.inflate(R.layout.strategy_collection_item_view, parent, false);
			holder = new CollectionViewHolder(this);
			holder.image = (RecyclingImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		} else {
			holder = (CollectionViewHolder) convertView.getTag();
		}

		// getCount returns 0 when items is null, so rows are only requested when the list exists.
		StrategyItem item = items.get(position);
		// An empty or null icon URL shows the placeholder directly. Otherwise the same placeholder
		// serves as the loading image, the empty-URI image and the failure image.
		if (TextUtils.isEmpty(item.getIconUrl())) {
			holder.image.setImageResource(R.drawable.strategy_header_item_no_load);
		} else {
			DisplayOptions options = DisplayOptions.builder();
			options.loadingImage = activity.getResources().getDrawable(R.drawable.strategy_header_item_no_load);
			options.emptyUriImage = activity.getResources().getDrawable(R.drawable.strategy_header_item_no_load);
			options.failImage = activity.getResources().getDrawable(R.drawable.strategy_header_item_no_load);
			holder.image.setImageUrl(item.getIconUrl(), options);
		}

		holder.title.setText(item.getName());
		// Runs on every bind, so a row that scrolls back into view adds its id again.
		activity.batcher.add(item.getResourceId());

		return convertView;
	}
}
