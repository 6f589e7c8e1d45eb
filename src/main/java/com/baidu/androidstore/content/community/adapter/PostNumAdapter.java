/*
 * Feeds a grid with one cell per forum in a ForumPostNumInfo, each showing the forum name, its
 * image and a post count formatted with the posts string. setData replaces the data without
 * notifying the grid. getCount treats a null data object or forum list as empty, and findPostNum
 * gives null for positions past the list's end.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.data.ForumPostNumInfo;
import com.baidu.androidstore.content.community.data.SinglePostNumInfo;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class PostNumAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ForumPostNumInfo data;

    public PostNumAdapter(Context context) {
        this.context = context;
        // Inflation uses the application context, while the post count string is formatted with
        // the context given.
        inflater = LayoutInflater.from(context.getApplicationContext());
    }

    /**
     * Requires data to be set; returns null when the forum list is missing or has no entry at
     * position.
     */
    private SinglePostNumInfo findPostNum(int position) {
        return data.getForums() != null && data.getForums().size() > position ? data
                .getForums().get(position) : null;
    }

    public SinglePostNumInfo getPostNum(int position) {
        return findPostNum(position);
    }

    public void setData(ForumPostNumInfo data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null || data.getForums() == null ? 0 : data.getForums().size();
    }

    @Override
    public Object getItem(int position) {
        return getPostNum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostNumHolder holder;
        if (convertView == null) {
            holder = new PostNumHolder(this);
            convertView = inflater.inflate(R.layout.gridview_item_community_main, null);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.image);
            holder.theme = (TextView) convertView.findViewById(R.id.theme);
            holder.postNum = (TextView) convertView.findViewById(R.id.post_num);
        } else {
            holder = (PostNumHolder) convertView.getTag();
        }
        // Cells are bound only when data is set; otherwise a reused cell keeps what it showed
        // before.
        if (data != null) {
            holder.info = getPostNum(position);

            holder.theme.setText(holder.info.getForumName());
            holder.image.setImageUrl(holder.info.getImageUrl(), CommunityBaseActivity.getLoadingOptions());
            if (holder.info != null) {
                // The posts string is formatted with the forum's post count.
                holder.postNum.setText(context.getString(R.string.posts, holder.info.getPostCount()));
            }
        }
        convertView.setTag(holder);
        return convertView;
    }
}
