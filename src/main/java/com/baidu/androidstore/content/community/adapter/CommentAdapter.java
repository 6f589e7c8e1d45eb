/*
 * Feeds a list view with comment rows, each showing the commenter's name (or a reply line naming
 * both users), the comment body parsed as HTML, and an avatar. getView reuses rows through the
 * CommentHolder kept in each row's tag. It binds the comment at that position and shows the header
 * divider only on the first row. setComments does not call notifyDataSetChanged, so the list
 * redraws only when something else notifies it.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.data.SingleCommentInfo;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.baidu.androidstore.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * Kept only to read the reply_hint string resource in bindView.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<SingleCommentInfo> comments;

    public CommentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        comments = new ArrayList<SingleCommentInfo>();
        this.context = context;
    }

    /**
     * A field with an empty value is cleared so the recycled row does not keep what it showed
     * before; userName is always rewritten below.
     */
    private void bindView(CommentHolder holder, SingleCommentInfo info) {
        if (!TextUtils.isEmpty(info.getUserName())) {
            holder.userName.setText(info.getUserName());
        }
        if (!TextUtils.isEmpty(info.getCommentContent())) {
            holder.content.setText(Html.fromHtml(info.getCommentContent()));
        } else {
            holder.content.setText("");
        }
        if (!TextUtils.isEmpty(info.getReplyUserName())) {
            // When the comment replies to someone, reply_hint is formatted with the commenter's
            // and the target's names and parsed as HTML, replacing the name set above.
            holder.userName.setText(Html.fromHtml(context.getResources().getString(R.string.reply_hint,
                    info.getUserName(), info.getReplyUserName())));
        } else {
            holder.userName.setText(Html.fromHtml(info.getUserName()));
        }

        if (!TextUtils.isEmpty(info.getAvatar())) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setImageUrl(info.getAvatar(), CommunityBaseActivity.getLoadingOptions());
        } else {
            // With no avatar URL, any load still pending on this recycled view is cancelled, so a
            // late image from the row it showed before cannot appear here, and the loading
            // drawable is shown instead.
            ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
            holder.avatar.setBackgroundResource(R.drawable.community_pic_loading);
            holder.avatar.setVisibility(View.VISIBLE);
        }
    }

    public SingleCommentInfo getComment(int position) {
        return comments.get(position);
    }

    /**
     * Appends the given comments, clearing the current ones first when reload is true. A null or
     * empty list changes nothing even with reload, so setComments(emptyList, true) keeps the old
     * rows.
     */
    public void setComments(List<SingleCommentInfo> comments, boolean reload) {
        if (comments != null && comments.size() > 0) {
            if (reload) {
                this.comments.clear();
            }
            this.comments.addAll(comments);
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when comments are added in front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        if (convertView == null) {
            holder = new CommentHolder(this);
            convertView = inflater.inflate(R.layout.listview_item_community_feed_comment_avartar, null);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avartar);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        // The divider is looked up and set both ways on every bind, because a view made for row 0
        // may be reused for a later row and vice versa.
        View headerDivider = convertView.findViewById(R.id.header_divider);
        if (position == 0) {
            headerDivider.setVisibility(View.VISIBLE);
        } else {
            headerDivider.setVisibility(View.GONE);
        }

        holder.comment = getComment(position);
        bindView(holder, holder.comment);
        // Setting the tag on each call is what gives a newly inflated row its holder for later
        // reuse.
        convertView.setTag(holder);
        return convertView;
    }

}
