/*
 * Binds CommentInfoOv entries to comment rows showing user name, content, date, avatar and an
 * optional star rating. getView reuses rows through CommentViewHolder tags. When a comment has no
 * avatar URL, loadDefaultAvatar picks a random bundled avatar per position and remembers it in
 * avatarIndexes, so the row keeps the same face on each rebind. The avatar view's tag records
 * whose default it shows and is cleared when a URL image is set, so both paths can share one
 * recycled ImageView.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 评论列表适配器。
 */
@SuppressLint({
    "SimpleDateFormat", "HandlerLeak"
})
public class CommentAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<CommentInfoOv> comments;
    // Edge length of a star icon in pixels, read once from the dimension resource.
    private final int starSize;
    private final Random random;
    // Defaults to false; getView shows and fills the star row only when this is true.
    private boolean showLevel;
    // Maps a position to its chosen avatar index. 0 is what SparseIntArray returns for a missing
    // key, so 0 means "not chosen yet".
    private final SparseIntArray avatarIndexes = new SparseIntArray();

    public CommentAdapter(Context context, List<CommentInfoOv> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.comments = data;
        starSize = context.getResources().getDimensionPixelSize(R.dimen.dimen_star_size_2);
        random = new Random();
    }

    private void loadDefaultAvatar(int position, ImageView iconView) {
        if (iconView == null) {
            return;
        }
        Object tag = iconView.getTag();
        // Returns early when this view already shows this position's default avatar, so scrolling
        // back does not reset the drawable.
        if (tag == null || (tag != null && (Integer) tag != position)) {
            int index = avatarIndexes.get(position);
            if (index == 0) {
                // nextInt(11) yields 0 to 10. A stored 0 reads back as "not chosen", so the next
                // bind of that position into a view not tagged for it draws again.
                index = random.nextInt(11);
                avatarIndexes.put(position, index);
            }
            // Tagging before the switch arms the early-exit check above for the next bind.
            iconView.setTag(position);
            switch (index) {
                case 1:
                    iconView.setImageResource(R.drawable.icon_avatar_1);
                    break;
                case 2:
                    iconView.setImageResource(R.drawable.icon_avatar_2);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.icon_avatar_3);
                    break;
                case 4:
                    iconView.setImageResource(R.drawable.icon_avatar_4);
                    break;
                case 5:
                    iconView.setImageResource(R.drawable.icon_avatar_5);
                    break;
                case 6:
                    iconView.setImageResource(R.drawable.icon_avatar_6);
                    break;
                case 7:
                    iconView.setImageResource(R.drawable.icon_avatar_7);
                    break;
                case 8:
                    iconView.setImageResource(R.drawable.icon_avatar_8);
                    break;
                case 9:
                    iconView.setImageResource(R.drawable.icon_avatar_9);
                    break;
                // Reached for 0 and 10 from nextInt(11), and both show avatar 1.
                default:
                    iconView.setImageResource(R.drawable.icon_avatar_1);
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_comment_item_view, parent, false);
            // The holder keeps a reference to the adapter that created it.
            holder = new CommentViewHolder(this);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_comment_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.levelRow = (TableRow) convertView.findViewById(R.id.tr_comment_level);
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.iv_user_icon);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        CommentInfoOv comment = comments.get(position);
        if (comment != null) {
            holder.nameText.setText(comment.getUserName());
            holder.contentText.setText(comment.getContent());
            // The comment time is in seconds, and multiplying by 1000 gives epoch milliseconds
            // (for example, 1 becomes 1000). A zero or negative time clears the text, so a
            // recycled row does not keep an old date.
            long timeMills = comment.getCommentTime() * 1000L;
            if (timeMills > 0) {
                Date d = new Date(timeMills);
                String t = DateFormatUtils.format(d, "yyyy-MM-dd");
                holder.timeText.setText(t);
            } else {
                holder.timeText.setText("");
            }
            // 设置用户头像
            String iconUrl = comment.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                holder.icon.setImageUrl(iconUrl);
                // Clearing the tag makes a later default-avatar bind on this view set its image
                // instead of returning early.
                holder.icon.setTag(null);
            } else {
                loadDefaultAvatar(position, holder.icon);
            }
            // 设置评论的星级
            int level = UiUtils2.toStarLevel(comment.getScore());
            if (showLevel) {
                holder.levelRow.setVisibility(View.VISIBLE);
                // Star views are drawn at starSize pixels, using the bright and dark drawables.
                UiUtils2.fillRatingStars(context, level, holder.levelRow, starSize, R.drawable.star_bright, R.drawable.star_dark);
            } else {
                holder.levelRow.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

}
