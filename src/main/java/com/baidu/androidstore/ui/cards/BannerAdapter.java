/*
 * Feeds a SmallBannerCard's grid from the items of a BannerCardData, one tile per item with an
 * icon and a title. getView inflates a tile once and keeps its widgets and current position in a
 * BannerViewHolder stored as the view's tag. Recycled views are rebound by rewriting that holder.
 * A click reads the position back from the holder, asks the owning card to jump to the item's
 * action, and updates the owner's click statistics.
 */
package com.baidu.androidstore.ui.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class BannerAdapter extends BaseAdapter {

    /**
     * Null until setData is called, and getCount reports zero while it is null.
     */
    private BannerCardData data;

    final SmallBannerCard owner;

    public BannerAdapter(SmallBannerCard owner){
        this.owner = owner;
    }

    /**
     * The index must be below getCount, since no range check is made here.
     */
    public BannerItem getItemAt(int index) {
        return data.items.get(index);
    }

    public void setData(BannerCardData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot, not a particular item, after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only new views get the click listener. Recycled views keep theirs and depend on the
        // holder position set below.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.card_multi_small_banner_item, parent, false);
            final BannerViewHolder holder = new BannerViewHolder();
            holder.title = (TextView) view.findViewById(R.id.txt_title);
            holder.icon = (RecyclingImageView) view.findViewById(R.id.img_icon);
            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position comes from the tag, not the getView argument, because the same
                    // view is later rebound to other positions.
                    BannerViewHolder holder = (BannerViewHolder) v.getTag();
                    int position = holder.position;
                    final BannerItem item = getItemAt(position);
                    owner.jumpToPage(item.action);
                
                    ActionDataManager.setString(v.getContext(), 68131415, item.statId);
                    final CardStatInfo stats = owner.cardInfo.getAdapter();
                    if (stats != null) {
                        stats.clickCount++;
                        // Only actions of type 1 record their serial as a detail entry, together
                        // with the card's position.
                        if(item.action.type == 1){
                            stats.recordDetailByName(item.action.serial, item.action.fromCache, owner.position);
                        }
                        if (v.getContext() != null) {
                            // 按位置统计点击
                            if (position == 0) {
                                // Only the first two grid positions are counted. The key is a base
                                // plus the parsed list id, so position 1 with a list id that
                                // parses to 7 gives 84211007.
                                ActionDataManager.putInt(v.getContext(), 84191000
                                        + StatsId.parseId(stats.listId));
                            } else if (position == 1) {
                                ActionDataManager.putInt(v.getContext(), 84211000
                                        + StatsId.parseId(stats.listId));
                            }
                        }
                    }
                }
            });
        } else {
            view = convertView;
        }

        BannerViewHolder holder = (BannerViewHolder) view.getTag();
        final BannerItem item = getItemAt(position);
        holder.icon.setImageUrl(item.imageUrl);
        holder.title.setText(item.title);
        // Stored for the click listener, which may have been attached when this view showed
        // another position.
        holder.position = position;
        return view;
    }

}
