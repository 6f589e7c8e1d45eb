/*
 * Tag object for each article tile. It lets ArticlePreviewCard rebind a reused tile and lets the
 * click listener find the tile's article.
 */
package com.baidu.androidstore.content.previewer;

import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 预览文章子项cardview
 * */
public class ArticleItemHolder {

    public ArticleItem article;
    public TextView title;
    public RecyclingImageView image;

}
