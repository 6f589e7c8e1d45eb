/*
 * Caches a comment row's text and avatar views and the comment last bound to it, so CommentAdapter
 * can rebind a recycled row without searching its views again.
 */
package com.baidu.androidstore.content.community.adapter;

import android.widget.TextView;

import com.baidu.androidstore.content.community.data.SingleCommentInfo;
import com.baidu.androidstore.widget.CircleImageView;

public class CommentHolder {
    public SingleCommentInfo comment;
    public TextView userName;
    public TextView content;
    public CircleImageView avatar;

    final CommentAdapter adapter;

    public CommentHolder(CommentAdapter adapter) {
        this.adapter = adapter;
    }
}
