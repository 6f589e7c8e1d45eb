/*
 * Shows video items in rows that are four fifths of the screen wide, with each video's play state
 * stored on the item itself. playVideoAt marks one item PLAYING and all others NORMAL, and
 * resetVideoStates turns any PLAYING item into RESET. Both refresh the list so rows rebind with
 * the new states. Each getView binds a ScrollVideoItem with a thumb listener: hiding the thumbnail
 * starts playback at that position, and showing it returns the item to NORMAL.
 */
package com.baidu.androidstore.ui.cards.views.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.content.gamestrategy.ui.widget.ThumbListener;
import com.baidu.androidstore.model.PlayState;
import com.baidu.androidstore.model.VideoItem;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

    static final String TAG = VideoAdapter.class.getSimpleName();

    private final LayoutInflater inflater;

    private Context  context;
    private InstallCard callback;
    private List<VideoItem> videos;
    /**
     * Row width in pixels, four fifths of the screen width in integer math, so 1080 becomes 864;
     * it stays 0 when there are no display metrics.
     */
    private int itemWidth;

    public VideoAdapter(Context context, InstallCard callback) {
        this.context = context;
        this.callback = callback;
        this.inflater = LayoutInflater.from(this.context);
        this.videos = new ArrayList<VideoItem>();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
            itemWidth = metrics.widthPixels * 4/5;
        }
    }

    public void resetVideoStates() {
        Logger.debug(TAG, "leave videoCard and resetAll");
        final int count = getCount();
        for (int i = 0; i < count; ++i) {
            // Only PLAYING items change; NORMAL and RESET items are left as they are.
            if (videos.get(i).playState == PlayState.PLAYING) {
                videos.get(i).playState = PlayState.RESET;
            }
        }
        notifyDataSetChanged();
    }

    //将视频播放状态放到数据区
    public void playVideoAt(int position) {
        Logger.debug(TAG, "leave videoCard and resetAll");
        final int count = getCount();
        // A position at or past the end changes nothing and does not refresh; for example, with 3
        // videos position 3 is ignored.
        if (count > position) {
            for (int i = 0; i < count; ++i) {
                if (i != position) {
                	videos.get(i).playState = PlayState.NORMAL;
                } else {
                	videos.get(i).playState = PlayState.PLAYING;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setVideos(List<VideoItem> videos) {
        // Copies the list so later changes by the caller don't reach the adapter; a null list
        // throws.
        this.videos = new ArrayList<VideoItem>(videos);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return videos != null ? videos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoItem item = videos.get(position);
        ScrollVideoItem holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_scroll_video_collection_item, parent, false);
            holder = new ScrollVideoItem(convertView, itemWidth);
            convertView.setTag(holder);
        } else {
            holder = (ScrollVideoItem) convertView.getTag();
        }
        if (holder != null) {
        	holder.bind(context, callback, item, position, new ThumbListener() {

				@Override
				public void onThumbShown() {
					// Showing the thumbnail sets the item back to NORMAL without refreshing the
					// list.
					if (item.playState != PlayState.NORMAL) {
						item.playState = PlayState.NORMAL;
					}
				}

				@Override
				public void onThumbHidden() {
					// 若已经进入播放状态,则通知adapter更新状态
					playVideoAt(position);
				}
			});
        }
        
        return convertView;
    }
}
