/*
 * Fills one page of the hot word grid, where each cell shows a name, an optional theme image and a
 * badge, and a click runs an action chosen by the item's type. getView inflates a cell once and
 * keeps its child views in a HotWordViewHolder stored as the view's tag. Recycled cells are
 * refreshed through bindView. onClick notifies the fragment's listener, records statistics, and
 * either opens a screen or hands the word to the hosting context.
 */
package com.baidu.androidstore.appsearch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appsearch.helper.SuggestionListener;
import com.baidu.androidstore.appsearch.model.SearchItem;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.SpecialActActivity;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

public class HotWordGridAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Holds this page's items only, as cut by the pager adapter; null yields an empty grid.
	 */
	public List<SearchItem> items;
	final HotWordFragment fragment;

	public HotWordGridAdapter(HotWordFragment fragment, Context context) {
		super();
		this.fragment = fragment;
		this.context = context;
	}

	protected Context context;

	public SearchItem getItemAt(int position) {
		return items.get(position);
	}

	public void bindView(int position, HotWordViewHolder holder) {
		SearchItem item = getItemAt(position);
		if (item != null) {
			// Stored so onClick can find the item behind a recycled cell.
			holder.position = position;
			holder.nameView.setText(item.getName());
			if (!TextUtils.isEmpty(item.getThemeImage())) {
				holder.iconView.setImageUrl(item.getThemeImage());
			} else {
				// Clearing the image keeps a recycled cell from showing the previous word's
				// picture.
				holder.iconView.setImageDrawable(null);
			}
			// The badge choice ignores case: "NEW", "New" and "new" all show the new badge. Any
			// other or missing subscript hides it.
			String t = item.style == null ? null : item.style.subscript;
			if (t != null) {
				t = t.toLowerCase();
				if (t.equals("new")) {
					holder.tipView.setVisibility(View.VISIBLE);
					holder.tipView.setBackgroundResource(R.drawable.ic_hot_word_new);
				} else if (t.equals("free")) {
					holder.tipView.setVisibility(View.VISIBLE);
					holder.tipView
							.setBackgroundResource(R.drawable.ic_hot_word_free);
				} else if (t.equals("hot")) {
					holder.tipView.setVisibility(View.VISIBLE);
					holder.tipView
							.setBackgroundResource(R.drawable.ic_hot_word_hot);
				} else {
					holder.tipView.setVisibility(View.GONE);
				}
			} else {
				holder.tipView.setVisibility(View.GONE);
			}
		}
	}

	public void setItems(List<SearchItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.hot_word_item, parent,
					false);
			HotWordViewHolder holder = new HotWordViewHolder();
			holder.iconView = (RecyclingImageView) v
					.findViewById(R.id.img_icon);
			holder.tipView = (ImageView) v.findViewById(R.id.img_tip);
			holder.nameView = (TextView) v.findViewById(R.id.tv_app_name);
			holder.coverView = v.findViewById(R.id.colorCover);
			holder.itemView = v;
			v.setTag(holder);
			// The adapter itself handles clicks. The listener is set only on first inflation
			// because recycled views keep both the listener and the holder.
			v.setOnClickListener(this);
		}
		bindView(position, (HotWordViewHolder) v.getTag());
		return v;
	}

	@Override
	public void onClick(View v) {
		HotWordViewHolder holder = (HotWordViewHolder) v.getTag();
		// The position comes from the last bindView of this cell.
		SearchItem item = getItemAt(holder.position);
		Logger.info("HotWordFragment",
				"onClick name:" + item.getName() + " p:" + item.getParams()
						+ " type:" + item.getType());
		String params = item.getParams();
		// Items with empty params do nothing on click, and types other than 1, 7 and 4 are ignored
		// too.
		if (!TextUtils.isEmpty(params)) {
			if (item.getType() == 1) {
				if (fragment.clickListener != null) {
					fragment.clickListener.onHotWordClick(v, item);
				}
				ActionDataManager.putInt(context, 82331005);
				ActionDataManager.setString(context, 68131006,
						item.getName());
				ActionDataManager.addInt(context, 68131007,
						item.getNum());
				// Opens the detail screen with params as its first argument.
				AppDetailActivity.start(context, params, "", 15, "", -1);
			} else if (item.getType() == 7) {
				// This branch runs only when the context implements SuggestionListener; otherwise
				// neither the listener nor any statistic is triggered.
				if (context instanceof SuggestionListener) {
					if (fragment.clickListener != null) {
						fragment.clickListener.onHotWordClick(v, item);
					}
					((SuggestionListener) context).onWordSelected(params);
					ActionDataManager
							.putInt(context, 82331196);
				}
			} else if (item.getType() == 4) {
				if (fragment.clickListener != null) {
					fragment.clickListener.onHotWordClick(v, item);
				}
				ActionDataManager
						.putInt(context, 82331194);
				ActionDataManager
						.setString(context, 68131110,
								item.getName());
				// The params value and the item's name go to the special activity screen.
				SpecialActActivity.launch(context, params, item.getName(),
								6);
			}
		}
	}
}
