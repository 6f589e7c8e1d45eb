/*
 * Caches one comment row's views for CommentAdapter.getView, along with the adapter that created
 * it.
 */
package com.baidu.androidstore.ui.adapter;

import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

final class CommentViewHolder {
    TextView nameText;
    TextView timeText;
    TextView contentText;
    TableRow levelRow;
    RecyclingImageView icon;
    final CommentAdapter owner;

    CommentViewHolder(CommentAdapter owner) {
        this.owner = owner;
    }
}
